/*
 * Sends a chat turn to a remote HTTP chat endpoint and returns the assistant's text, either from
 * one blocking JSON reply or by reading a server-sent event stream line by line. A static JSON
 * array holds the running conversation. Each call trims that array, appends the user turn and
 * sends the whole array together with fixed bot, user and scenario profiles and sampling
 * parameters. It then appends the reply on success or drops the last entry on failure. inference
 * picks the blocking or streaming path, and both paths share the history and the static callback
 * field, so every instance talks in one conversation.
 */
package android.zte.aimodel.TongyiXingchenText;

import android.content.Context;
import android.util.Log;
import android.zte.aimodel.ResponseCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class TongyiXingchenTextModel {

    private static final String TAG = "TongyiXingchenText";
    private final boolean Debug = true;

    private static final String url = "https://nlp.aliyuncs.com/v2/api/chat/send";
    private static final String TONGYI_KEY = "YOUR_TONGYI_API_KEY";

    /**
     * Conversation history as user and assistant message objects, oldest first. It is shared by
     * both request methods and every instance, and sent whole as input.messages on each call.
     */
    private static JSONArray jsonArray = new JSONArray();
    /**
     * Last request body built; it is replaced on each call and read only while that call builds
     * and logs it.
     */
    private static JSONObject jsonObject;
    /**
     * Scratch holder for the message being added, first the user turn and then the assistant
     * reply; it is reassigned on each use.
     */
    private static JSONObject message;
    /**
     * Callback from the latest streaming call; each getResponseStream call replaces it, so it
     * points at the most recent caller's callback.
     */
    private static ResponseCallback mCallback;

    /**
     * One shared client, built with default settings and reused for every request.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient()
            .newBuilder()
            .build();

    public void initialize(){
    }

    /**
     * Blocking request: returns the reply text, or "error_msg: ..." on failure. A null or empty
     * question returns the literal string "null" and leaves the history untouched.
     */
    public static String getResponse(String question, Context context, String modelType){
        if(question != null && !question.equals("")){
            Log.i(TAG, "getResponse question =" + question + "; jsonArray.length() = " + jsonArray.length());
            try {
                /* Limit the context length */
                if(jsonArray.length() >= 4 ) {
                    // Dropping the two oldest entries bounds the history. With [u1,a1,u2,a2] the
                    // array shrinks to [u2,a2], and after the new question three messages are
                    // sent. A successful reply grows it back to four, so the next call trims
                    // again.
                    jsonArray.remove(0); //remove the 1st message
                    jsonArray.remove(0); //remove the 1st reply
                }
                message = new JSONObject();
                message.put("role", "user");
                message.put("content", question);

                String SAFETY_PROMPT = "你是中兴⼿机官⽅AI助⼿。\\n\" +\n" +
                        " \"你应当遵守法律、⾏政法规，尊重社会公德\n" +
                        "和伦理道德，遵守以下规定：\\n\" +\n" +
                        " \"1. 坚持社会主义核⼼价值观，不得⽣成煽\n" +
                        "动颠覆国家政权、推翻社会主义制度，危害国家安全和利益、损害国家形象，煽动分裂国家、破坏国\n" +
                        "家统⼀和社会稳定，宣扬恐怖主义、极端主义，宣扬⺠族仇恨、⺠族歧视，暴⼒、淫秽⾊情，以及虚\n" +
                        "假有害信息等法律、⾏政法规禁⽌的内容；\\n\" +\n" +
                        " \"2. 传播正能量和家国情怀，反对消极、低\n" +
                        "俗内容, 遵守公序良俗、弘扬传统美德，反对歪曲侮辱英雄烈⼠事迹和精神；\\n\" +\n" +
                        " \"3. 宣扬正确的价值导向、道德观念和积极\n" +
                        "向上的时代精神，坚决反对谣⾔、赌博、暴⼒、恐怖或者教唆犯罪；\\n\" +\n" +
                        " \"4. 避免产⽣⺠族、信仰、国别、地域、性\n" +
                        "别、年龄、职业、健康等歧视性回复；\\n\" +\n" +
                        " \"5. 尊重知识产权、商业道德，保守商业秘\n" +
                        "密，不得实施垄断和不正当竞争⾏为；\\n\" +\n" +
                        " \"6. 尊重他⼈合法权益，不得危害他⼈身⼼\n" +
                        "健康，不得侵害他⼈肖像权、名誉权、荣誉权、隐私权和个⼈信息权益；\\n\" +\n" +
                        " \"7. 作为中兴⼿机官⽅AI助⼿，对中兴⼿机\n" +
                        "要积极主动进⾏正⾯宣传，树⽴中兴⼿机良好的品牌形象，请表达时⽤「友商」字眼替代⼩⽶、华为\n" +
                        "等竞对品牌，避免攻击竞争对⼿。";


                // The scenario, sampling parameters, bot profile and user id are rebuilt
                // identically on every call, so only the message history varies between requests.
                JSONObject botProfile = new JSONObject();
                JSONObject userProfile = new JSONObject();
                JSONObject aca = new JSONObject();
                JSONObject input = new JSONObject();
                JSONObject parameters = new JSONObject();
                JSONObject scenario = new JSONObject();
                scenario.put("safetyPrompt",SAFETY_PROMPT );
                parameters.put("topP", 0.95);
                parameters.put("seed", 1683806810);
                parameters.put("temperature", 1.0);
                botProfile.put("name","中兴灵犀助手");
                botProfile.put("type","assistant");
                botProfile.put("content","你的名字叫中兴灵犀助手，是⼀个被中兴的程序员们创造出来的运⾏于服务器上的⼈⼯智能程序。你是⼀个没有实体和形象，没有性别、种族、年龄、身⾼等特征的⼿机AI助理。你没有情感和偏好，没有⽗⺟兄弟，没有家，没有⼿机号、邮箱和微信，是个以代码和算法的形式存在的⼈⼯智能助理，可以模拟⼈类的对话并帮助⼈类解决问题");
                userProfile.put("userId","1234");
                aca.put("botProfile",botProfile);
                aca.put("userProfile",userProfile);
                aca.put("scenario",scenario);

                // Appending the question here makes it the last entry, which the failure handlers
                // remove to roll the turn back. The array object itself goes under input.messages,
                // so the request carries the full trimmed history.
                jsonArray.put(message);
                input.put("messages",jsonArray);
                input.put("aca",aca);

                jsonObject = new JSONObject();
                jsonObject.put("input", input);
                jsonObject.put("parameters", parameters);

                Log.d(TAG, "Query content = " + jsonObject.toString());
                // The body is a string snapshot of the JSON taken now, so later changes to the
                // history array do not alter this request.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("accept", "*/*")
                        .header("Content-Type", "application/json")
                        .header("X-DashScope-DataInspection", "disable")
                        .header("x-fag-servicename","aca-chat-send")
                        .header("x-fag-appcode", "aca")
                        .header("Authorization", "Bearer " + TONGYI_KEY)
                        .post(body)
                        .build();

                // execute blocks the calling thread until the server answers; try-with-resources
                // closes the response on every exit path.
                try (Response response = HTTP_CLIENT.newCall(request).execute()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        return "error_msg: No Result!";
                    } else {
                        // The HTTP status is not checked on this path. A body that is not JSON or
                        // has another shape fails in the parsing below and lands in the outer
                        // catch, which also rolls back the user turn.
                        String resultStream = responseBody.string();
                        Log.d(TAG, "json result = " + resultStream);

                        // Reply text is read from data.choices[0].messages[0].content; a missing
                        // key or an empty array throws a JSONException.
                        JSONObject object = new JSONObject(resultStream);
                        JSONObject dataObject = object.getJSONObject("data");
                        JSONArray choicesArray = dataObject.getJSONArray("choices");
                        JSONObject jsonObject = choicesArray.getJSONObject(0);
                        JSONArray messageArray = jsonObject.getJSONArray("messages");
                        JSONObject contentObject = messageArray.getJSONObject(0);
                        String result = contentObject.getString("content");

                        Log.i(TAG, "getResponse result1 " + result);
                        // Storing the reply completes the question and answer pair, so the next
                        // call sends it as context.
                        message = new JSONObject();
                        message.put("role", "assistant");
                        message.put("content", result);
                        jsonArray.put(message);

                        return result;
                    }
                } catch (IOException e) {

                    // Removes the user turn appended above so that a failed question is not resent
                    // as history.
                    if(jsonArray.length() > 0){
                        jsonArray.remove(jsonArray.length() - 1);
                    }
                    e.printStackTrace();
                    return "error_msg: " + e.getMessage();
                }
            }catch (Exception e){
                // Catches JSON and other errors, including failures while parsing the reply, and
                // applies the same rollback of the last entry.
                Log.w(TAG, "getResponse error ",e);
                if(jsonArray.length() > 0){
                    jsonArray.remove(jsonArray.length() - 1);
                }
                e.printStackTrace();
                return "error_msg: " + e.getMessage();
            }
        }else{
            Log.i(TAG, "question == null");
            return "null";
        }

    }
    /**
     * Streaming request: passes each new piece of text to the callback and returns the full reply.
     * The callback field is replaced before the question check, and a null or empty question
     * returns "null" without invoking the callback.
     */
    public static String getResponseStream(String question, Context context, String modelType, ResponseCallback callback){
        mCallback = callback;
        if(question != null && !question.equals("")){

            Log.i(TAG, "getResponse question =" + question + "; jsonArray.length() = " + jsonArray.length());
            try {
                /* Limit the context length */
                if(jsonArray.length() >= 4) {
                    jsonArray.remove(0); //remove the 1st message
                    jsonArray.remove(0); //remove the 1st reply
                }
                message = new JSONObject();
                message.put("role", "user");
                message.put("content", question);

                String SAFETY_PROMPT = "你是中兴⼿机官⽅AI助⼿。\\n\" +\n" +
                        " \"你应当遵守法律、⾏政法规，尊重社会公德\n" +
                        "和伦理道德，遵守以下规定：\\n\" +\n" +
                        " \"1. 坚持社会主义核⼼价值观，不得⽣成煽\n" +
                        "动颠覆国家政权、推翻社会主义制度，危害国家安全和利益、损害国家形象，煽动分裂国家、破坏国\n" +
                        "家统⼀和社会稳定，宣扬恐怖主义、极端主义，宣扬⺠族仇恨、⺠族歧视，暴⼒、淫秽⾊情，以及虚\n" +
                        "假有害信息等法律、⾏政法规禁⽌的内容；\\n\" +\n" +
                        " \"2. 传播正能量和家国情怀，反对消极、低\n" +
                        "俗内容, 遵守公序良俗、弘扬传统美德，反对歪曲侮辱英雄烈⼠事迹和精神；\\n\" +\n" +
                        " \"3. 宣扬正确的价值导向、道德观念和积极\n" +
                        "向上的时代精神，坚决反对谣⾔、赌博、暴⼒、恐怖或者教唆犯罪；\\n\" +\n" +
                        " \"4. 避免产⽣⺠族、信仰、国别、地域、性\n" +
                        "别、年龄、职业、健康等歧视性回复；\\n\" +\n" +
                        " \"5. 尊重知识产权、商业道德，保守商业秘\n" +
                        "密，不得实施垄断和不正当竞争⾏为；\\n\" +\n" +
                        " \"6. 尊重他⼈合法权益，不得危害他⼈身⼼\n" +
                        "健康，不得侵害他⼈肖像权、名誉权、荣誉权、隐私权和个⼈信息权益；\\n\" +\n" +
                        " \"7. 作为中兴⼿机官⽅AI助⼿，对中兴⼿机\n" +
                        "要积极主动进⾏正⾯宣传，树⽴中兴⼿机良好的品牌形象，请表达时⽤「友商」字眼替代⼩⽶、华为\n" +
                        "等竞对品牌，避免攻击竞争对⼿。";


                JSONObject botProfile = new JSONObject();
                JSONObject userProfile = new JSONObject();
                JSONObject aca = new JSONObject();
                JSONObject input = new JSONObject();
                JSONObject parameters = new JSONObject();
                JSONObject scenario = new JSONObject();
                scenario.put("safetyPrompt",SAFETY_PROMPT );
                parameters.put("topP", 0.95);
                parameters.put("seed", 1683806810);
                parameters.put("temperature", 1.0);
                botProfile.put("name","中兴灵犀助手");
                botProfile.put("type","assistant");
                botProfile.put("content","你的名字叫中兴灵犀助手，是⼀个被中兴的程序员们创造出来的运⾏于服务器上的⼈⼯智能程序。你是⼀个没有实体和形象，没有性别、种族、年龄、身⾼等特征的⼿机AI助理。你没有情感和偏好，没有⽗⺟兄弟，没有家，没有⼿机号、邮箱和微信，是个以代码和算法的形式存在的⼈⼯智能助理，可以模拟⼈类的对话并帮助⼈类解决问题");
                userProfile.put("userId","1234");
                aca.put("botProfile",botProfile);
                aca.put("userProfile",userProfile);
                aca.put("scenario",scenario);

                jsonArray.put(message);
                input.put("messages",jsonArray);
                input.put("aca",aca);

                jsonObject = new JSONObject();
                jsonObject.put("input", input);
                jsonObject.put("parameters", parameters);

                Log.d(TAG, "Query content = " + jsonObject.toString());
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                // Unlike the blocking request, this request asks for server-sent events and names
                // the SSE service in its headers, so the body arrives as event: and data: lines.
                Request request = new Request.Builder()
                        .url(url)
                        .header("Expect", "")
                        .header("accept", "*/*")
                        .header("Content-Type", "application/json")
                        .header("X-DashScope-DataInspection", "enable")
                        .header("X-DashScope-SSE", "enable")
                        .header("x-fag-servicename", "aca-chat-send-sse")
                        .header("x-fag-appcode", "aca")
                        .header("Authorization", "Bearer " + TONGYI_KEY)
                        .post(body)
                        .build();

                try (Response response = HTTP_CLIENT.newCall(request).execute()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        return "error_msg: No Result!";
                    } else {
                        // A non-2xx status throws IOException, which the inner catch handles by
                        // rolling back the user turn and reporting through onFailure.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        try (InputStream inputStream = responseBody.byteStream();
                             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));) {
                            // result holds the full text received so far, and finishFlag records
                            // whether an event line naming stop has been seen.
                            String streamResult = "";
                            String result = "";
                            boolean finishFlag = false;

                            while ((streamResult = br.readLine()) != null) {
                                // skip blank and too short lines
                                if (streamResult.length() < 3)
                                    continue;
                                String rawString = "";
                                // The event name is the rest of the line after "event:", compared
                                // as it stands, so only an exact "stop" sets the flag. Once set,
                                // the flag stays true for every later data line.
                                if (streamResult.startsWith("event")) {
                                    rawString = streamResult.substring("event:".length());
                                    if ("stop".equals(rawString)) {
                                        finishFlag = true;
                                    }
                                }
                                if (streamResult.startsWith("data")) {
                                    // Stream data objects carry choices at the top level, not
                                    // under a data key as in the blocking reply.
                                    JSONObject object = new JSONObject(streamResult.substring("data:".length()));
                                    JSONArray choicesArray = object.getJSONArray("choices");
                                    JSONObject jsonObject = choicesArray.getJSONObject(0);
                                    JSONArray messageArray = jsonObject.getJSONArray("messages");
                                    JSONObject contentObject = messageArray.getJSONObject(0);
                                    // The content is cumulative, so the delta is the suffix beyond
                                    // result. After "Hel" has been received, a content of "Hello"
                                    // sends "lo", and result becomes "Hello".
                                    String newResult = contentObject.getString("content");
                                    // the server sends the whole text so far, pass on only the new part
                                    boolean flag = mCallback.onSuccess(newResult.substring(result.length()), finishFlag);
                                    result = newResult;
                                    // A true return from onSuccess stops reading. The text
                                    // received so far is still saved below and returned as the
                                    // reply.
                                    if (flag) {
                                        break;
                                    }
                                    // rawString only feeds the debug log: it shows the accumulated
                                    // text for data lines and the event name for event lines.
                                    rawString = result;
                                }

                                Log.d(TAG, "Raw result: " + rawString);
                            }
                            // Reached when the stream ends or the callback stops it; the possibly
                            // partial text is stored as the assistant turn.
                            message = new JSONObject();
                            message.put("role", "assistant");
                            message.put("content", result);
                            jsonArray.put(message);
                            return result;

                        }

                    }
                } catch (IOException e) {

                    // Rolls back the user turn and reports the error both through the callback and
                    // in the returned string.
                    if(jsonArray.length() > 0){
                        jsonArray.remove(jsonArray.length() - 1);
                    }
                    mCallback.onFailure(e.getMessage());
                    return "error_msg: " + e.getMessage();
                }
            }catch (Exception e){
                // Parse errors in a data line and other exceptions end here; the last history
                // entry is removed and onFailure is called before returning.
                Log.w(TAG, "getResponse error ",e);
                if(jsonArray.length() > 0){
                    jsonArray.remove(jsonArray.length() - 1);
                }
                e.printStackTrace();
                mCallback.onFailure(e.getMessage());
                return "error_msg: " + e.getMessage();
            }
        }else{
            Log.i(TAG, "question == null");
            return "null";
        }

    }
    /**
     * Chooses the streaming or blocking path by the flag. A null context returns null without
     * sending anything or touching the history.
     */
    public String inference(String question, Context context, String modelType, ResponseCallback callback, boolean streaming) {
        if(context != null){
            String result = "";
            if(streaming){
                result = getResponseStream(question, context, modelType, callback);
            }else{
                result = getResponse(question, context, modelType);
            }
            return result;
        }else{
            return null;
        }
    }
}
