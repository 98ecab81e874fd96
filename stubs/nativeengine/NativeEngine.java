/*
 * Stand-in for the game's native (C++) engine, which these machines do not have. Every native
 * method of the Java layer reaches it through the Robolectric shadows beside this file, which
 * robolectric.properties registers. It records each call with its arguments, in order, answers
 * with the values a run sets (true, 0 or null until then), and keeps the state of the ad state
 * machine that AdProvider moves.
 */
package nativeengine;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeEngine {
    /** One native call: the method's name and its arguments. */
    public static class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(method).append('(');
            for (int i = 0; i < args.length; i++) {
                text.append(i == 0 ? "" : ", ").append(show(args[i]));
            }
            return text.append(')').toString();
        }

        private static String show(Object arg) {
            if (arg instanceof byte[]) {
                return "byte[" + ((byte[]) arg).length + "]";
            }
            if (arg != null && arg.getClass().isArray()) {
                StringBuilder text = new StringBuilder("[");
                for (int i = 0; i < Array.getLength(arg); i++) {
                    text.append(i == 0 ? "" : ", ").append(Array.get(arg, i));
                }
                return text.append(']').toString();
            }
            return String.valueOf(arg);
        }
    }

    private static final List<Call> sCalls = new ArrayList<Call>();
    private static final Map<String, Object> sAnswers = new HashMap<String, Object>();
    private static int sAdProviderState;

    public static synchronized void record(String method, Object... args) {
        sCalls.add(new Call(method, args));
    }

    /** Every call so far, oldest first. */
    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(sCalls);
    }

    /** The calls of one method, as text, oldest first. */
    public static synchronized List<String> calls(String method) {
        List<String> named = new ArrayList<String>();
        for (Call call : sCalls) {
            if (call.method.equals(method)) {
                named.add(call.toString());
            }
        }
        return named;
    }

    /** Forgets the calls, the answers and the ad state, for a new run. */
    public static synchronized void reset() {
        sCalls.clear();
        sAnswers.clear();
        sAdProviderState = 0;
    }

    /** Makes the engine answer a method with this value from now on. */
    public static synchronized void answer(String method, Object value) {
        sAnswers.put(method, value);
    }

    static synchronized boolean answerBoolean(String method) {
        Object answer = sAnswers.get(method);
        return answer == null || (Boolean) answer;
    }

    static synchronized int answerInt(String method) {
        Object answer = sAnswers.get(method);
        return answer == null ? 0 : (Integer) answer;
    }

    public static synchronized int adProviderState() {
        return sAdProviderState;
    }

    public static synchronized void setAdProviderState(int state) {
        sAdProviderState = state;
    }
}
