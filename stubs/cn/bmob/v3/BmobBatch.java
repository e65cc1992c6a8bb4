/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): several deletes from the
 * tables kept in this process's memory done in one call.
 */
package cn.bmob.v3;

import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListListener;

import java.util.ArrayList;
import java.util.List;

public class BmobBatch {
    private final List<BmobObject> deletes = new ArrayList<BmobObject>();

    public BmobBatch deleteBatch(List<BmobObject> objects) {
        deletes.addAll(objects);
        return this;
    }

    /** Removes each object given to deleteBatch and answers one BatchResult per object. */
    public void doBatch(final QueryListListener<BatchResult> listener) {
        List<BatchResult> done = new ArrayList<BatchResult>();
        BmobException error = null;
        try {
            LocalStore.requireNetwork();
            for (BmobObject object : deletes) {
                LocalStore.delete(object);
                done.add(new BatchResult());
            }
        } catch (BmobException e) {
            done = null;
            error = e;
        }
        final List<BatchResult> results = done;
        final BmobException e = error;
        LocalStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(results, e);
            }
        });
    }
}
