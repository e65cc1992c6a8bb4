/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): a row of a table kept in
 * this process's memory. Listeners are answered on the main thread after the call returns.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;

public class BmobObject implements Serializable {
    String objectId;
    // "yyyy-MM-dd HH:mm:ss", set by save.
    String createdAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /** Stores a copy under a new objectId, sets objectId and createdAt here and answers the id. */
    public void save(final SaveListener<String> listener) {
        try {
            final String objectId = LocalStore.insert(this);
            LocalStore.post(new Runnable() {
                @Override
                public void run() {
                    listener.done(objectId, null);
                }
            });
        } catch (final BmobException e) {
            LocalStore.post(new Runnable() {
                @Override
                public void run() {
                    listener.done(null, e);
                }
            });
        }
    }

    /** Writes every non-null field of this object into the stored object with its objectId. */
    public void update(UpdateListener listener) {
        BmobException error = null;
        try {
            LocalStore.update(this, objectId, false);
        } catch (BmobException e) {
            error = e;
        }
        answer(listener, error);
    }

    /**
     * Writes only the fields that differ from a new instance of this class into the stored object
     * with that objectId, so a new object holding just the changed fields can be used.
     */
    public void update(String objectId, UpdateListener listener) {
        BmobException error = null;
        try {
            LocalStore.update(this, objectId, true);
        } catch (BmobException e) {
            error = e;
        }
        answer(listener, error);
    }

    /** Removes the stored object with this object's objectId. */
    public void delete(UpdateListener listener) {
        BmobException error = null;
        try {
            LocalStore.requireNetwork();
            if (!LocalStore.delete(this)) {
                error = new BmobException(LocalStore.NOT_FOUND, "no object with objectId " + objectId);
            }
        } catch (BmobException e) {
            error = e;
        }
        answer(listener, error);
    }

    private static void answer(final UpdateListener listener, final BmobException error) {
        LocalStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(error);
            }
        });
    }
}
