package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import platformserver.PlatformServer;

/**
 * Plays Unity's part: starts the launcher activity and the platform server stand-in, then runs a script
 * (-Dscript=FILE) of calls into the plug-ins, printing each command and its outcome. Tests run scripts
 * through {@link #run(String...)} and read the transcript it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private final Map<String, Object> names = new HashMap<>();
    private final List<Launched> stack = new ArrayList<>();
    private final Set<String> deniedForGood = new HashSet<>();
    /** Threads that are never a script's work: the JVM's own, from before the first host ran, and the server's. */
    private static final Set<Long> jvmThreads = new HashSet<>();
    private final Set<Long> baselineThreads = new HashSet<>();
    private PlatformServer server;
    private PrintStream out;
    private Counting transcript;
    private boolean echo;
    private int serviceStarts;
    /** Wall-clock time `advance` let pass: the device's clock is the real one moved on by this much. */
    private long advancedMillis;
    /** The last started activity that has no screen here (a system picker), and who started it. */
    private Launched unanswered;

    /** An activity the host runs, who started it and how. */
    private static final class Launched {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final Intent intent;
        boolean paused;

        Launched(ActivityController<? extends Activity> controller, Activity starter, Intent intent) {
            this.controller = controller;
            this.starter = starter;
            this.intent = intent;
        }
    }

    /** Standard output, also kept for the transcript and counted to see when work has gone quiet. */
    private static final class Counting extends OutputStream {
        final PrintStream original;
        final ByteArrayOutputStream kept = new ByteArrayOutputStream();
        volatile long written;
        boolean echo;

        Counting(PrintStream original) {
            this.original = original;
        }

        @Override
        public synchronized void write(int b) {
            if (echo) original.write(b);
            kept.write(b);
            written++;
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            if (echo) original.write(b, off, len);
            kept.write(b, off, len);
            written += len;
        }
    }

    @Test
    public void start() throws Exception {
        String script = System.getProperty("script", "host/start.txt");
        echo = true;
        run(Files.readAllLines(Paths.get(script)).toArray(new String[0]));
    }

    @After
    public void close() {
        if (out != null) System.setOut(transcript.original);
    }

    /** Runs script lines (starting Unity and the server on the first call); returns what they printed. */
    public String run(String... lines) throws Exception {
        if (out == null) {
            transcript = new Counting(System.out);
            transcript.echo = echo;
            out = new PrintStream(transcript, true, "UTF-8");
            System.setOut(out);
            synchronized (jvmThreads) {
                // the server is one for the JVM, as the SDK keeps the URLs it was given in constants
                if (jvmThreads.isEmpty()) for (Thread t : Thread.getAllStackTraces().keySet()) jvmThreads.add(t.getId());
                server = PlatformServer.shared();
                for (Thread t : Thread.getAllStackTraces().keySet()) jvmThreads.add(t.getId());
            }
            baselineThreads.addAll(jvmThreads);
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(playServices);
            // the id a real device makes at its first start
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", new Random().nextLong()));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch(launch, null);
        }
        int from = transcript.kept.size();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                execute(line);
            } catch (InvocationTargetException e) {
                out.println("!! " + e.getCause());
            } catch (Exception | AssertionError e) {
                out.println("!! " + e);
            }
            pump();
        }
        out.flush();
        return new String(transcript.kept.toByteArray(), from, transcript.kept.size() - from, "UTF-8");
    }

    public String server() throws IOException {
        return PlatformServer.shared().url();
    }

    private void execute(String line) throws Exception {
        String[] head = line.split("\\s+", 3);
        String assign = null;
        if (head.length > 2 && head[1].equals("=")) {
            assign = head[0];
            line = head[2];
            head = line.split("\\s+", 3);
        }
        String command = head[0];
        String rest = line.substring(command.length()).trim();
        switch (command) {
            case "static": {
                List<String> args = tokens(rest);
                Class<?> cls = Class.forName(args.get(0));
                Object result = invoke(cls, null, args.get(1), args.subList(2, args.size()));
                report(assign, result);
                break;
            }
            case "new": {
                List<String> args = tokens(rest);
                Class<?> cls = Class.forName(args.get(1));
                names.put(args.get(0), construct(cls, args.subList(2, args.size())));
                out.println("=> " + args.get(0));
                break;
            }
            case "call": {
                List<String> args = tokens(rest);
                Object target = names.get(args.get(0));
                if (target == null) throw new IllegalArgumentException("no object named " + args.get(0));
                Object result = invoke(target.getClass(), target, args.get(1), args.subList(2, args.size()));
                report(assign, result);
                break;
            }
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            case "advance":
                advance(Long.parseLong(rest));
                break;
            case "screen":
                View root = screenRoot();
                if (root == null) out.println("(no screen)");
                else printTree(root, "");
                break;
            case "click": {
                View view = find(rest);
                // a tap does nothing on a view that takes no clicks (disabled, or set not clickable)
                if (!view.isEnabled() || !view.isClickable()) out.println("(" + rest + " takes no click)");
                else if (!view.performClick()) view.callOnClick();
                break;
            }
            case "type": {
                String[] parts = rest.split("\\s+", 2);
                String text = parts.length < 2 ? "" : parts[1];
                if (text.startsWith("\"")) text = (String) new JSONTokener(text).nextValue();
                ((TextView) find(parts[0])).setText(text);
                break;
            }
            case "back":
                back();
                break;
            case "web":
                web(rest);
                break;
            case "launch": {
                // the person opens the game again (its launcher activity), the process still running
                Application app = RuntimeEnvironment.getApplication();
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
                break;
            }
            case "push": {
                // a message from Firebase Cloud Messaging: to the app's messaging service (or the one named)
                List<String> args = tokens(rest);
                Intent intent = extras(new Intent("com.google.firebase.MESSAGING_EVENT"),
                        args.get(args.size() - 1).replace("$server", server.url()));
                if (args.size() > 1) intent.setClassName(RuntimeEnvironment.getApplication(), args.get(0));
                RuntimeEnvironment.getApplication().startService(intent);
                break;
            }
            case "token": {
                // Firebase Cloud Messaging issues a new registration token to the app's messaging service (or the one named)
                Application app = RuntimeEnvironment.getApplication();
                List<String> args = tokens(rest);
                Intent event = extras(new Intent("com.google.firebase.MESSAGING_EVENT"), "{}");
                String service = args.size() > 1 ? args.get(0) : app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
                app.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", args.get(args.size() - 1))
                        .setClassName(app, service));
                break;
            }
            case "broadcast": {
                List<String> args = tokens(rest);
                Intent intent = extras(new Intent(args.get(0)), args.size() > 1 ? args.get(1) : "{}");
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
                break;
            }
            case "pick": {
                // the system's picker (gallery, files) answers with the file, or is cancelled without one
                if (unanswered == null || unanswered.starter == null) throw new IllegalStateException("no picker started");
                Intent data = rest.isEmpty() ? null : new Intent().setData(android.net.Uri.fromFile(new java.io.File(rest).getAbsoluteFile()));
                Launched picker = unanswered;
                unanswered = null;
                shadowOf(picker.starter).receiveResult(picker.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            }
            case "crop":
                crop();
                break;
            case "alarms":
                fireDueAlarms();
                break;
            case "permission":
                permission(tokens(rest));
                break;
            case "feature": {
                // the device has (or, with false, lacks) a system feature
                List<String> args = tokens(rest);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .setSystemFeature(args.get(0), args.size() < 2 || Boolean.parseBoolean(args.get(1)));
                break;
            }
            case "notifications": {
                NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification n : shadowOf(manager).getAllNotifications()) {
                    out.println("notification " + JSONObject.quote(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                            + " " + JSONObject.quote(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
                }
                break;
            }
            case "tap": {
                // the person taps the posted notification whose title or text holds TEXT: its intent is sent
                NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification tapped = null;
                for (Notification n : shadowOf(manager).getAllNotifications()) {
                    if (tapped == null && (n.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(rest)) tapped = n;
                }
                if (tapped == null) throw new IllegalArgumentException("no notification " + rest);
                tapped.contentIntent.send();
                break;
            }
            default:
                throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /**
     * The system's crop screen that the code started crops the middle square of the picture it was given to the
     * size asked (outputX, outputY), writes it as JPEG to its output and answers with that URI.
     */
    private void crop() throws IOException {
        if (unanswered == null || unanswered.starter == null) throw new IllegalStateException("no crop started");
        Launched crop = unanswered;
        unanswered = null;
        Intent asked = crop.intent;
        ContentResolver resolver = crop.starter.getContentResolver();
        Bitmap picture;
        try (InputStream in = resolver.openInputStream(asked.getData())) {
            picture = BitmapFactory.decodeStream(in);
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        Bitmap cropped = Bitmap.createScaledBitmap(square, asked.getIntExtra("outputX", side), asked.getIntExtra("outputY", side), true);
        Uri output = asked.getParcelableExtra("output");
        try (OutputStream out = resolver.openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        out.println("cropped to " + cropped.getWidth() + "x" + cropped.getHeight());
        shadowOf(crop.starter).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(output));
    }

    /** An intent for this app, carrying a JSON object's fields as string extras. */
    private static Intent extras(Intent intent, String json) throws Exception {
        JSONObject fields = new JSONObject(json);
        for (String key : fields.keySet()) intent.putExtra(key, fields.get(key).toString());
        return intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * The person answers the app's pending permission request: allow, deny, or never (deny, don't ask again);
     * with a permission NAME, sets that switch in the system settings instead, answering no request.
     */
    private void permission(List<String> args) {
        String answer = args.get(0);
        if (!Arrays.asList("allow", "deny", "never").contains(answer)) throw new IllegalArgumentException("permission allow|deny|never [NAME]");
        if (args.size() > 1) {
            setPermission(args.get(1).contains(".") ? args.get(1) : "android.permission." + args.get(1), answer);
            return;
        }
        Activity asker = foreground();
        ShadowActivity.PermissionsRequest request = asker == null ? null : shadowOf(asker).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("no permission request pending");
        answer(asker, request, answer);
    }

    private void answer(Activity asker, ShadowActivity.PermissionsRequest request, String answer) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String name : request.requestedPermissions) setPermission(name, answer);
        asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A permission's state on the device: granted or not; whether the app may ask again (and should say why). */
    private void setPermission(String name, String answer) {
        Application app = RuntimeEnvironment.getApplication();
        if (answer.equals("allow")) shadowOf(app).grantPermissions(name);
        else shadowOf(app).denyPermissions(name);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, answer.equals("deny"));
        if (answer.equals("never")) deniedForGood.add(name);
        else deniedForGood.remove(name);
        if (name.equals(Manifest.permission.SCHEDULE_EXACT_ALARM)) ShadowAlarmManager.setCanScheduleExactAlarms(answer.equals("allow"));
    }

    /** The alarm manager sends the operations of the alarms whose time has come. */
    private void fireDueAlarms() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = wall ? System.currentTimeMillis() + advancedMillis : android.os.SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() > now || alarm.operation == null) continue;
            alarms.cancel(alarm.operation);
            out.println("alarm " + shadowOf(alarm.operation).getSavedIntent());
            alarm.operation.send();
        }
    }

    private void report(String assign, Object result) {
        if (assign != null) names.put(assign, result);
        out.println("=> " + show(result));
    }

    // ---- calls ----

    private Object invoke(Class<?> cls, Object target, String name, List<String> args) throws Exception {
        // a stand-in's switches for tests (a store that pays) are for a test's own call, never a script's
        if (name.endsWith("ForTest")) throw new IllegalAccessException(name + " is for tests only");
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            if ((target == null) != Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = convert(m, args);
            if (values != null) {
                Object result = m.invoke(target, values);
                return m.getReturnType() == void.class ? Void.TYPE : result;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " matching arguments");
    }

    private Object construct(Class<?> cls, List<String> args) throws Exception {
        for (Constructor<?> c : cls.getConstructors()) {
            if (c.getParameterCount() != args.size()) continue;
            Object[] values = convert(c, args);
            if (values != null) return c.newInstance(values);
        }
        throw new NoSuchMethodException(cls.getName() + " constructor with " + args.size() + " matching arguments");
    }

    /** Script arguments as the parameters' types, or null when they don't fit. */
    private Object[] convert(Executable callee, List<String> args) throws Exception {
        Class<?>[] types = callee.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = value(args.get(i), types[i]);
            Class<?> type = wrap(types[i]);
            if (value == null) {
                if (types[i].isPrimitive()) return null;
            } else if (value instanceof Number && Number.class.isAssignableFrom(type) && type != value.getClass()) {
                Number n = (Number) value;
                if (type == Integer.class) value = n.intValue();
                else if (type == Long.class) value = n.longValue();
                else if (type == Double.class) value = n.doubleValue();
                else if (type == Float.class) value = n.floatValue();
                else if (type == Short.class) value = n.shortValue();
                else if (type == Byte.class) value = n.byteValue();
            } else if (!type.isInstance(value)) {
                return null;
            }
            values[i] = value;
        }
        return values;
    }

    private Object value(String token, Class<?> type) throws Exception {
        if (token.equals("callback")) return callback(type);
        if (token.startsWith("$server")) return server.url() + token.substring("$server".length());
        if (token.equals("$activity")) return UnityPlayer.currentActivity;
        if (token.startsWith("$unity.")) return unityData(token.substring("$unity.".length()));
        if (token.startsWith("$")) {
            if (!names.containsKey(token.substring(1))) throw new IllegalArgumentException("no object named " + token);
            return names.get(token.substring(1));
        }
        if (token.startsWith("{") || token.startsWith("[")) return token;
        Object json = new JSONTokener(token).nextValue();
        return json == JSONObject.NULL ? null : json;
    }

    /** What the game's C# reads back: KEY of the data in the newest Unity message that has it. */
    private Object unityData(String key) throws Exception {
        String[] lines = transcript.kept.toString("UTF-8").split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            if (!lines[i].startsWith("UnitySendMessage ")) continue;
            String message = lines[i].split(" ", 3)[2];
            JSONObject data = message.startsWith("{") ? new JSONObject(message).optJSONObject("result") : null;
            data = data == null ? null : data.optJSONObject("data");
            if (data != null && data.has(key)) return data.get(key);
        }
        throw new IllegalArgumentException("no Unity message with " + key);
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    /** AndroidJavaProxy: an object of the parameter's interface that prints every call it gets. */
    private Object callback(Class<?> type) {
        if (!type.isInterface()) throw new IllegalArgumentException("callback needs an interface, not " + type);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "callback " + type.getSimpleName();
                }
            }
            StringBuilder line = new StringBuilder("callback " + type.getSimpleName() + "." + method.getName() + "(");
            for (int i = 0; args != null && i < args.length; i++) line.append(i > 0 ? ", " : "").append(show(args[i]));
            out.println(line.append(")"));
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r.isPrimitive() && r != void.class) return 0;
            return null;
        });
    }

    /** A value as the transcript shows it; a JoypleResult as its status, content and error. */
    private String show(Object value) {
        if (value == Void.TYPE) return "void";
        if (value == null) return "null";
        if (value instanceof String) return JSONObject.quote((String) value);
        if (value.getClass().getSimpleName().equals("JoypleResult")) {
            StringBuilder s = new StringBuilder("JoypleResult{");
            for (String getter : new String[] {"getStatus", "getContent", "getErrorCode", "getErrorMessage"}) {
                try {
                    Method m = value.getClass().getMethod(getter);
                    s.append(getter.substring(3).toLowerCase()).append('=').append(show(m.invoke(value))).append(' ');
                } catch (ReflectiveOperationException ignored) {
                }
            }
            return s.toString().trim() + "}";
        }
        if (value.getClass().isArray()) {
            try {
                return new JSONArray(value).toString();
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
        return String.valueOf(value);
    }

    /** Splits arguments: JSON strings keep their spaces, {...} and [...] stay whole. */
    static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            int depth = 0;
            boolean quoted = false;
            while (i < text.length()) {
                c = text.charAt(i);
                if (quoted) {
                    if (c == '\\') i++;
                    else if (c == '"') quoted = false;
                } else if (c == '"') {
                    quoted = true;
                } else if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    depth--;
                } else if (Character.isWhitespace(c) && depth == 0) {
                    break;
                }
                i++;
            }
            tokens.add(text.substring(start, i));
        }
        return tokens;
    }

    // ---- activities, the looper and background work ----

    private Activity foreground() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void launch(Intent intent, Activity starter) {
        String className = null;
        ComponentName component = intent.getComponent();
        if (component != null) {
            className = component.getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null) className = info.activityInfo.name;
        }
        Class<? extends Activity> cls = null;
        try {
            if (className != null) cls = Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null && Intent.ACTION_CHOOSER.equals(intent.getAction()) && starter != null) {
            // the system's chooser shows the intent to share; with no app here to pick, the person closes it
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            out.println("chooser " + target + " " + JSONObject.quote(String.valueOf(target.getStringExtra(Intent.EXTRA_TEXT))));
            try {
                shadowOf(starter).receiveResult(intent, Activity.RESULT_CANCELED, null);
            } catch (RuntimeException notForResult) {
                // started without a request code: no result to hand back
            }
            return;
        }
        if (cls == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the system's permission dialog: the person answers with the permission command;
            // what was denied for good is denied at once, with no dialog
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            out.println("asks for " + Arrays.toString(asked));
            if (starter != null && deniedForGood.containsAll(Arrays.asList(asked))) {
                out.println("denied for good: no dialog");
                answer(starter, shadowOf(starter).getLastRequestedPermission(), "never");
            }
            return;
        }
        boolean settings = cls == null && intent.getAction() != null && intent.getAction().startsWith("android.settings.");
        if (settings) {
            // the device's settings screen: blank here (see the permission command); back closes it
            out.println("started settings " + intent.getAction());
            cls = Activity.class;
        } else if (cls == null) {
            out.println("started " + intent + " (no activity for it here)");
            unanswered = new Launched(null, starter, intent);
            return;
        }
        if (starter != null) {
            for (Launched l : stack) {
                if (l.controller.get() == starter && !l.paused) {
                    l.controller.pause();
                    l.paused = true;
                }
            }
        }
        if (!settings) out.println("started " + cls.getSimpleName());
        // a copy: building sets the class on the intent, and the result goes back to the intent as it was started
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(intent));
        if (stack.isEmpty()) appInFront(true);
        stack.add(new Launched(controller, starter, intent));
        controller.setup();
    }

    /** The app's process as the system reports it: in front while one of its activities runs, cached once the last ends. */
    private static void appInFront(boolean inFront) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()});
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** A started service runs as Android would run it: created, then handed the start command. */
    private void runService(Intent intent) {
        ComponentName component = intent.getComponent();
        String className = component != null ? component.getClassName() : null;
        if (className == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
            if (!found.isEmpty()) className = found.get(0).serviceInfo.name;
        }
        try {
            Class<? extends Service> cls = Class.forName(className).asSubclass(Service.class);
            out.println("started service " + cls.getSimpleName());
            Robolectric.buildService(cls, intent).create().startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException | NullPointerException e) {
            out.println("started service " + intent + " (no service for it here)");
        }
    }

    /** Runs what is due on the main looper, launches started activities, ends finished ones; until stable. */
    private void pump() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 100; round++) {
            boolean changed = false;
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                out.println("!! main thread: " + e);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                launch(started, foreground());
                changed = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Launched l = stack.get(i);
                Activity activity = l.controller.get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    stack.remove(i);
                    finish(l);
                    if (stack.isEmpty()) appInFront(false);
                    changed = true;
                }
            }
            Launched top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && top.paused) {
                top.controller.resume();
                top.paused = false;
                changed = true;
            }
            if (!changed) return;
        }
    }

    private void finish(Launched l) {
        Activity activity = l.controller.get();
        out.println("finished " + activity.getClass().getSimpleName());
        int code = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        if (!activity.isDestroyed()) {
            try {
                if (!l.paused) l.controller.pause();
                l.controller.stop().destroy();
            } catch (RuntimeException e) {
                out.println("!! ending " + activity.getClass().getSimpleName() + ": " + e);
            }
        }
        if (l.starter != null && !l.starter.isDestroyed()) {
            try {
                shadowOf(l.starter).receiveResult(l.intent, code, data);
            } catch (RuntimeException notForResult) {
                // started without a request code: no result to hand back
            }
        }
    }

    /** Runs the main looper (its clock following real time) and background work, until quiet or ms pass. */
    private void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        long lastWritten = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pump();
            long now = System.currentTimeMillis();
            if (transcript.written != lastWritten || busy(end - now)) {
                lastWritten = transcript.written;
                quietSince = now;
            } else if (now - quietSince > 300) {
                return;
            }
        }
    }

    /** Lets SECONDS pass on the device's clock, one second at a time, running what falls due on every looper. */
    private void advance(long seconds) {
        advancedMillis += seconds * 1000;
        for (long s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
        }
    }

    private boolean busy(long window) {
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        if (next > 0 && next - android.os.SystemClock.uptimeMillis() <= window) return true;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (baselineThreads.contains(t.getId()) || t == Thread.currentThread()) continue;
            if (t.getState() == Thread.State.RUNNABLE) return true;
            // a thread that sleeps (a delay before its next step) is still at work
            StackTraceElement[] frames = e.getValue();
            if (frames.length > 0 && frames[0].getClassName().equals("java.lang.Thread") && frames[0].getMethodName().startsWith("sleep")) return true;
        }
        return false;
    }

    // ---- the screen ----

    /** The showing dialog on top: one of the foreground activity's (another activity's is behind it). */
    private Dialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == foreground())) return d;
        }
        return null;
    }

    private View screenRoot() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        Activity a = foreground();
        return a == null ? null : a.getWindow().getDecorView();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() & 0xff000000) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder(indent).append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) s.append(" #").append(id);
        if (view instanceof TextView) s.append(' ').append(JSONObject.quote(String.valueOf(((TextView) view).getText())));
        if (view instanceof WebView) s.append(' ').append(JSONObject.quote(String.valueOf(((WebView) view).getUrl())));
        out.println(s);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTree(group.getChildAt(i), indent + "  ");
        }
    }

    private View find(String key) {
        View root = screenRoot();
        View found = root == null ? null : find(root, key);
        if (found == null) throw new IllegalArgumentException("no view " + key + " on the screen");
        return found;
    }

    private static View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        String id = idName(view);
        if (key.equals(id) || (id == null && key.equals(view.getClass().getSimpleName()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The web page on the screen: printed, or (given NAME=VALUE...) its form filled in as the person would, and sent. */
    private void web(String rest) throws Exception {
        WebView view = webView(screenRoot());
        if (view == null) throw new IllegalArgumentException("no web page on the screen");
        WebPageShadow page = Shadow.extract(view);
        if (rest.isEmpty()) {
            out.println(page.describe());
            return;
        }
        Map<String, String> typed = new LinkedHashMap<>();
        for (String field : tokens(rest)) {
            int eq = field.indexOf('=');
            String value = field.substring(eq + 1);
            typed.put(field.substring(0, eq), value.startsWith("\"") ? (String) new JSONTokener(value).nextValue() : value);
        }
        page.submit(typed);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The back key as the device delivers it: first to the input method's view, then to the window. */
    private void back() {
        Dialog d = dialog();
        View root = screenRoot();
        if (root == null) return;
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        View focus = root.findFocus();
        if (focus != null && focus.onKeyPreIme(KeyEvent.KEYCODE_BACK, down)) return;
        if (d != null) {
            if (d.isShowing()) d.onBackPressed();
        } else {
            foreground().onBackPressed();
        }
    }
}
