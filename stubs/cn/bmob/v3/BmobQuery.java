/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): equality queries over a
 * table kept in this process's memory.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    // Field name to wanted value; all must match. A second value for a field replaces the first.
    private final Map<String, Object> where = new LinkedHashMap<String, Object>();

    public BmobQuery<T> addWhereEqualTo(String field, Object value) {
        where.put(field, value);
        return this;
    }

    /**
     * Answers copies of the stored objects of the listener's type argument (read from its
     * anonymous subclass, e.g. new FindListener<Account>(){...}) whose fields equal the values.
     */
    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        List<T> found = null;
        BmobException error = null;
        Class<?> type = LocalStore.typeArgument(listener, FindListener.class);
        try {
            if (type == null) {
                throw new BmobException(LocalStore.BAD_REQUEST,
                        "the FindListener must be an anonymous subclass naming its type");
            }
            found = (List<T>) (List<?>) LocalStore.find(type, where);
        } catch (BmobException e) {
            error = e;
        }
        final List<T> list = found;
        final BmobException e = error;
        LocalStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, e);
            }
        });
    }
}
