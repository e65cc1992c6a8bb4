/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): the in-process store that
 * takes the place of the cloud tables, shared by BmobObject, BmobUser, BmobQuery and BmobBatch.
 */
package cn.bmob.v3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

final class LocalStore {
    // Error codes chosen for this stand-in.
    static final int BAD_REQUEST = 400;
    static final int WRONG_LOGIN = 401;
    static final int NOT_FOUND = 404;
    static final int USERNAME_TAKEN = 409;
    static final int FAILED = 500;
    static final int OFFLINE = 503;

    // One table per class, every BmobUser subclass sharing the BmobUser table. The tables hold
    // copies keyed by objectId, in the order they were saved.
    private static final Map<Class<?>, Map<String, BmobObject>> TABLES =
            new HashMap<Class<?>, Map<String, BmobObject>>();

    private LocalStore() {
    }

    /** Fails every request, as the cloud can't be reached, while the device has no connection. */
    static void requireNetwork() throws BmobException {
        if (Bmob.context == null) {
            return;
        }
        NetworkInfo network = ((ConnectivityManager) Bmob.context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new BmobException(OFFLINE, "the network is not available");
        }
    }

    /**
     * Unlike the cloud SDK, where the server assigns objectId and createdAt and keeps the row,
     * this stub makes both on the device (a UUID without dashes and the local clock). It keeps the
     * row only in this process's memory, so the row is gone when the process ends.
     */
    static synchronized String insert(BmobObject object) throws BmobException {
        requireNetwork();
        BmobObject stored = copy(object);
        String objectId = UUID.randomUUID().toString().replace("-", "");
        String createdAt =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        stored.objectId = objectId;
        stored.createdAt = createdAt;
        table(object.getClass()).put(objectId, stored);
        object.objectId = objectId;
        object.createdAt = createdAt;
        return objectId;
    }

    /**
     * Writes the object's fields into the stored object with that objectId: every non-null field,
     * or with onlyChanged only the fields that differ from a new instance of the class. objectId
     * and createdAt are never written.
     */
    static synchronized void update(BmobObject object, String objectId, boolean onlyChanged)
            throws BmobException {
        requireNetwork();
        if (objectId == null) {
            throw new BmobException(BAD_REQUEST, "objectId is missing");
        }
        BmobObject stored = table(object.getClass()).get(objectId);
        if (stored == null) {
            throw new BmobException(NOT_FOUND, "no object with objectId " + objectId);
        }
        BmobObject source = copy(object);
        Object blank = onlyChanged ? newInstance(object.getClass()) : null;
        for (Field field : fields(object.getClass())) {
            if (field.getDeclaringClass() == BmobObject.class
                    || !field.getDeclaringClass().isInstance(stored)) {
                continue;
            }
            Object value = get(field, source);
            if (onlyChanged ? !Objects.equals(value, get(field, blank)) : value != null) {
                set(field, stored, value);
            }
        }
    }

    static synchronized boolean delete(BmobObject object) {
        return object.objectId != null && table(object.getClass()).remove(object.objectId) != null;
    }

    /** Copies of the stored objects of that type whose fields equal all the given values. */
    static synchronized List<Object> find(Class<?> type, Map<String, Object> where)
            throws BmobException {
        requireNetwork();
        List<Object> found = new ArrayList<Object>();
        for (BmobObject stored : table(type).values()) {
            if (type.isInstance(stored) && matches(stored, where)) {
                found.add(copy(stored));
            }
        }
        return found;
    }

    static synchronized void signUp(BmobUser user) throws BmobException {
        requireNetwork();
        for (BmobObject stored : table(BmobUser.class).values()) {
            if (Objects.equals(((BmobUser) stored).username, user.username)) {
                throw new BmobException(USERNAME_TAKEN, "username " + user.username + " is taken");
            }
        }
        insert(user);
    }

    static synchronized BmobUser login(Class<?> type, String username, String password)
            throws BmobException {
        requireNetwork();
        for (BmobObject stored : table(BmobUser.class).values()) {
            BmobUser user = (BmobUser) stored;
            if (type.isInstance(user) && Objects.equals(user.username, username)
                    && Objects.equals(user.password, password)) {
                return copy(user);
            }
        }
        throw new BmobException(WRONG_LOGIN, "wrong username or password");
    }

    /** The type argument a listener's anonymous subclass gives to base, or null if unknown. */
    static Class<?> typeArgument(Object listener, Class<?> base) {
        Class<?> type = listener.getClass();
        while (type != null && type.getSuperclass() != base) {
            type = type.getSuperclass();
        }
        if (type == null || !(type.getGenericSuperclass() instanceof ParameterizedType)) {
            return null;
        }
        Type argument =
                ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        if (argument instanceof ParameterizedType) {
            argument = ((ParameterizedType) argument).getRawType();
        }
        return argument instanceof Class ? (Class<?>) argument : null;
    }

    /** Runs the answer on the main thread after the current call has returned. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static Map<String, BmobObject> table(Class<?> type) {
        Class<?> key = BmobUser.class.isAssignableFrom(type) ? BmobUser.class : type;
        Map<String, BmobObject> table = TABLES.get(key);
        if (table == null) {
            table = new LinkedHashMap<String, BmobObject>();
            TABLES.put(key, table);
        }
        return table;
    }

    private static boolean matches(Object stored, Map<String, Object> where) throws BmobException {
        for (Map.Entry<String, Object> condition : where.entrySet()) {
            Field field = field(stored.getClass(), condition.getKey());
            if (field == null || !Objects.equals(condition.getValue(), get(field, stored))) {
                return false;
            }
        }
        return true;
    }

    /** Instance fields of the class and its superclasses, the class's own first. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static Object get(Field field, Object object) throws BmobException {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new BmobException(FAILED, "cannot read field " + field.getName());
        }
    }

    private static void set(Field field, Object object, Object value) throws BmobException {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new BmobException(FAILED, "cannot write field " + field.getName());
        }
    }

    private static Object newInstance(Class<?> type) throws BmobException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new BmobException(FAILED, "cannot create a new " + type.getName() + ": " + e);
        }
    }

    /** A deep copy made through Java serialization. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) throws BmobException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in =
                    new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new BmobException(FAILED,
                    "cannot copy a " + object.getClass().getName() + ": " + e);
        }
    }
}
