// Stand-in for the Tauri plug-in API that the host app provides.
package app.tauri.plugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/** One command call, made by the host from its JSON arguments; the first outcome is kept for the host. */
public class Invoke {

    private final JSONObject args;

    public boolean finished;
    public boolean resolved;
    public JSObject data;
    public String message;
    public String code;

    public Invoke(JSONObject args) {
        this.args = args != null ? args : new JSONObject();
    }

    /** Creates cls and sets each field named like an argument; the rest stay null. */
    public <T> T parseArgs(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Field field : cls.getDeclaredFields()) {
                String name = field.getName();
                if (!Modifier.isStatic(field.getModifiers()) && !args.isNull(name)) {
                    Object value = args.get(name);
                    field.setAccessible(true);
                    field.set(result, field.getType() == String.class ? value.toString() : value);
                }
            }
            return result;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        if (finish(true)) {
            this.data = data;
        }
    }

    public void reject(String message) {
        reject(message, null);
    }

    public void reject(String message, String code) {
        if (finish(false)) {
            this.message = message;
            this.code = code;
        }
    }

    private boolean finish(boolean resolved) {
        if (finished) {
            return false;
        }
        finished = true;
        this.resolved = resolved;
        return true;
    }
}
