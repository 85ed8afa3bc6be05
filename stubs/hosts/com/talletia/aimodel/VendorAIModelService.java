/*
 * Stand-in for the vendor AI model service (com.talletia.aimodel/.VendorAIModelService, bound
 * with action com.talletia.aimodel.IVendorAIModelService), written from the app's caller
 * (AIModelFrameWorkImpl). No model: it reads the prompt "<instruction>: <text>", applies a small
 * deterministic text transform for the instruction (continue, simplify, polish, summarise,
 * explain, translate, to-dos, expand), streams the reply word by word (a word each 250 ms)
 * through the callback, stops when the callback asks, and returns {"total_tokens":N}, N being
 * the words of prompt and reply.
 */
package com.talletia.aimodel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The AI model service of the phone, as the notepad's AI dialog binds it.
 */
public class VendorAIModelService extends Service {
    private static final List<String> FILLERS = Arrays.asList("very", "really", "just", "actually",
            "basically", "quite", "simply");

    private static final long WORD_MILLIS = 250;

    /** Prompts received since this service was created, in order. */
    public static final List<String> PROMPTS = new ArrayList<>();

    private final IVendorAIModelService.Stub binder = new IVendorAIModelService.Stub() {
        @Override
        public String performStringInference(String modelName, String inputText, IResponseCallback callback,
                String scene, boolean isNeedContext) throws RemoteException {
            PROMPTS.add(inputText);
            if (inputText == null || inputText.trim().isEmpty()) {
                callback.onFailure("empty input");
                return null;
            }
            String reply = answer(inputText);
            String[] words = reply.split("(?<= )");
            for (int i = 0; i < words.length; i++) {
                // A true answer asks the service to stop.
                if (callback.onSuccess(words[i], i == words.length - 1)) {
                    break;
                }
                pause();
            }
            return "{\"total_tokens\":" + (count(inputText) + count(reply)) + "}";
        }

        @Override
        public String performByteInference(String modelName, byte[] inputData, IResponseCallback callback,
                String scene, boolean isNeedContext) throws RemoteException {
            return performStringInference(modelName, new String(inputData), callback, scene, isNeedContext);
        }

        @Override
        public int queryRemainToken(String modelName) {
            return 0;
        }

        @Override
        public String getSecuritySerialNo() {
            return null;
        }
    };

    /** The time a word takes to come, as a model's stream would. */
    private static void pause() {
        try {
            Thread.sleep(WORD_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PROMPTS.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The reply to a prompt: the instruction before the first ": " picks the transform. */
    static String answer(String prompt) {
        int colon = prompt.indexOf(": ");
        String order = colon < 0 ? "" : prompt.substring(0, colon).toLowerCase(Locale.ROOT);
        String text = colon < 0 ? prompt : prompt.substring(colon + 2);
        List<String> sentences = sentences(text);
        if (order.startsWith("continue")) {
            return polish(text) + " Then " + lowerFirst(sentences.get(sentences.size() - 1)) + " again.";
        } else if (order.startsWith("simplify")) {
            List<String> kept = new ArrayList<>();
            for (String word : text.replaceAll("\\([^)]*\\)", "").trim().split("\\s+")) {
                if (!FILLERS.contains(word.toLowerCase(Locale.ROOT))) {
                    kept.add(word);
                }
            }
            return polish(String.join(" ", kept));
        } else if (order.startsWith("summarise")) {
            String[] words = sentences.get(0).split(" ");
            return words.length <= 12 ? sentences.get(0) + "." : String.join(" ", Arrays.copyOf(words, 12)) + "...";
        } else if (order.startsWith("explain")) {
            String longest = "";
            for (String word : text.split("\\W+")) {
                longest = word.length() > longest.length() ? word : longest;
            }
            return "The text has " + count(text) + " words in " + sentences.size()
                    + " sentences; its key word is \"" + longest + "\".";
        } else if (order.startsWith("translate")) {
            return "[" + order.substring(order.lastIndexOf(' ') + 1) + "] " + text.trim();
        } else if (order.contains("to-do")) {
            StringBuilder todos = new StringBuilder();
            for (String item : text.split("[.;,\\n]|\\band\\b")) {
                if (!item.trim().isEmpty()) {
                    todos.append(todos.length() == 0 ? "" : "\n").append("- ").append(upperFirst(item.trim()));
                }
            }
            return todos.toString();
        } else if (order.startsWith("expand")) {
            StringBuilder expanded = new StringBuilder();
            for (String sentence : sentences) {
                expanded.append(upperFirst(sentence)).append(". That is, ").append(lowerFirst(sentence)).append(". ");
            }
            return expanded.toString().trim();
        }
        return polish(text);
    }

    /** Whitespace tidied, each sentence capitalised and closed with a full stop. */
    private static String polish(String text) {
        StringBuilder out = new StringBuilder();
        for (String sentence : sentences(text)) {
            out.append(out.length() == 0 ? "" : " ").append(upperFirst(sentence.replaceAll("\\bi\\b", "I"))).append('.');
        }
        return out.toString();
    }

    private static List<String> sentences(String text) {
        List<String> list = new ArrayList<>();
        for (String sentence : text.trim().split("\\s*[.!?\\n]+\\s*")) {
            if (!sentence.isEmpty()) {
                list.add(sentence.replaceAll("\\s+", " "));
            }
        }
        if (list.isEmpty()) {
            list.add(text.trim());
        }
        return list;
    }

    private static int count(String text) {
        String trimmed = text.trim();
        return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
    }

    private static String upperFirst(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String lowerFirst(String s) {
        return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
