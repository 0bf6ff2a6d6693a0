/*
 * Bridges the Tencent IM SDK and React Native. JSON option strings from JS become SDK calls for
 * history, unread count, sending, marking read and group info, and each result returns as a JSON
 * string through the success or error Callback, mostly wrapped by ActivityLauncher.buildResult
 * with code 0 or 1. Incoming messages are turned by toMessageMap into maps and then sent to JS
 * directly, raised as push notifications, or held on a thread until MainApplication.pendingFlag is
 * set. The static lastMessage carries the paging anchor from one history request to the next.
 */
package app.push;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.session.SessionWrapper;
import com.obnoria.woodpecker.MainApplication;
import com.obnoria.woodpecker.js.IntentModule;

import app.common.ActivityLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ImMessageHelper {

    // 上一次拉取历史消息时的最后一条消息，用于继续向前拉取
    public static TIMMessage lastMessage;

    /**
     * Runs on the Looper of the thread that loads this class, normally the main thread. It
     * forwards each message's obj, which must be a String, to JS as the receiveMessage event, so
     * the waiting thread in onNewMessages can hand delivery to this thread.
     */
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IntentModule.sendMessageToRN("receiveMessage",  (String) msg.obj);
        }
    };

    /**
     * Already-read messages are skipped, and only messages whose first element is custom produce
     * non-empty maps. While the app is in the background, every unread custom message also
     * triggers a push from its ext. The collected maps go to JS as one JSON array, immediately if
     * the app is in the foreground and in the main process, and otherwise once pendingFlag becomes
     * true.
     */
    public static void onNewMessages(List<TIMMessage> msgList) {
        List allNewMessages = new ArrayList();

        // Null or empty input does nothing, and no event reaches JS.
        if (msgList != null && msgList.size() > 0) {
            for (TIMMessage msg : msgList) {
                if (new TIMMessageExt(msg).isRead()) {
                    continue;
                }
                Map<String, Object> message = toMessageMap(msg);
                // Empty maps come from non-custom messages. For example, a batch of one text and
                // two custom messages sends a two-element array.
                if (message.size() > 0) {
                    allNewMessages.add(message);
                }


                // This runs once per message, so three unread custom messages received in the
                // background call PushNotifier.handlePush three times.
                if (!ForegroundTracker.instance.inForeground) {
                    TIMElem elem = msg.getElement(0);
                    if (elem instanceof TIMCustomElem) {
                        TIMCustomElem customElem = (TIMCustomElem) elem;
                        // new String(bytes) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        String ext = new String(customElem.getExt());
                        HashMap<String, Object> pushData = new HashMap<>();
                        pushData.put("ext", ext);
                        PushNotifier.handlePush(pushData, MainApplication.appContext);
                    }
                }
            } // for
            if (ForegroundTracker.instance.inForeground && allNewMessages.size() > 0) {
                // 主进程的时候进行
                if (SessionWrapper.isMainProcess(MainApplication.appContext)) {
                    IntentModule.sendMessageToRN("receiveMessage", JSON.toJSONString(allNewMessages));
                }
            } else if (!ForegroundTracker.instance.inForeground && allNewMessages.size() > 0) {
                // 在子线程中等待 MainApplication.pendingFlag 置位后，再通过 handler 发送给RN

                final String json = JSON.toJSONString(allNewMessages);
                new Thread() {
                    @Override
                    public void run() {
                        // Spins without sleeping until other code sets pendingFlag. The JSON then
                        // goes through messageHandler, so sendMessageToRN runs on the handler's
                        // thread and not on this one.
                        while (!MainApplication.pendingFlag) {
                        }
                        Message msg = Message.obtain();
                        msg.obj = json;
                        messageHandler.sendMessage(msg);
                    }
                }.start();
            }
            // Clearing here does not affect the json string already captured for the waiting
            // thread.
            allNewMessages.clear();
        } // if
    } // onNewMessages

    /**
     * Fetches up to reqMsgNumber messages of the group conversation groupId, continuing before the
     * stored anchor when one matches. On success the result is a bare JSON array of custom-message
     * maps, not wrapped by buildResult. SDK errors return through errCallback with code 1.
     */
    public static void getHistoryMessages(String options, final Callback sucCallback, final Callback errCallback) {
        JSONObject params = JSON.parseObject(options);
        String groupId = params.getString("groupId");
        // reqMsgSeq must be present, because the comparison below unboxes this Long.
        Long reqMsgSeq = params.getLong("reqMsgSeq");
        int reqMsgNumber = params.getIntValue("reqMsgNumber");

        // Passing -1, or having no earlier page, gives a null anchor, which starts from the newest
        // messages. Otherwise lastMessage is reused only if reqMsgSeq equals its seq minus one.
        // Example: the last page ended at seq 120, so reqMsgSeq 119 continues from it, while 150
        // starts over.
        TIMMessage lastMsg = reqMsgSeq == -1 || null == lastMessage ? null : (lastMessage.getSeq() - 1 == reqMsgSeq ? lastMessage : null);

        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        conversationExt.getMessage(reqMsgNumber, lastMsg, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话的消息

            @Override
            public void onError(int i, String s) {
                String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, s));
                errCallback.invoke(callbackJson);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                Log.e("messages", "" + timMessages.size());


                List msgArr = new ArrayList<>();

                if (timMessages.size() > 0) {
                    // The last message of the page becomes the anchor that the next request
                    // continues from when it passes that message's seq minus one.
                    lastMessage = timMessages.get(timMessages.size() - 1);
                }

                for (TIMMessage msg : timMessages) {
                    Map<String, Object> message = toMessageMap(msg);
                    if (message.size() > 0) {
                        msgArr.add(message);
                    }
                }

                String result = JSON.toJSONString(msgArr);
                sucCallback.invoke(result);

            }
        });
    }

    /**
     * Looks up the conversation named by id and webIMSessionType and returns its unread count as
     * count inside a code-0 result. Only the exact value "Group" selects a group conversation,
     * while sendMessage and markConversationRead test for "GROUP". A missing key or malformed JSON
     * goes to errCallback with code 1.
     */
    public static void getUnreadCount(String options, final Callback sucCallback, final Callback errCallback) {
        try {
            org.json.JSONObject params = new org.json.JSONObject(options);

            String convId = params.getString("id");
            String convTypeStr = params.getString("webIMSessionType");
            TIMConversationType convType = convTypeStr.equals("Group") ? TIMConversationType.Group : TIMConversationType.C2C;
            TIMConversation conversation = TIMManager.getInstance().getConversation(convType, convId);
            TIMConversationExt conversationExt = new TIMConversationExt(conversation);
            long count = conversationExt.getUnreadMessageNum();
            Map<String, Object> result = new HashMap<>();
            result.put("count", count);
            String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(result, 0, null));
            sucCallback.invoke(callbackJson);
        } catch (JSONException e) {
            String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, e.getMessage()));
            errCallback.invoke(callbackJson);
        }
    }

    public static void sendMessage(String options, final Callback sucCallback, final Callback errCallback) {
        try {
            org.json.JSONObject params = new org.json.JSONObject(options);
            org.json.JSONObject sess = params.getJSONObject("sess");
            String convId = sess.getString("id");
            // Only the exact value "GROUP" selects a group; any other value, "Group" included,
            // sends as C2C.
            TIMConversationType convType = "GROUP".equals(sess.getString("type")) ? TIMConversationType.Group : TIMConversationType.C2C;

            org.json.JSONArray elems = params.getJSONArray("elems");
            // Only the first element of elems is sent; any further elements are ignored.
            org.json.JSONObject data = elems.getJSONObject(0).getJSONObject("content");
            String customData = data.getString("data");
            String customDesc = data.getString("desc");
            String customExt = data.getString("ext");
            // content.ext must itself be a JSON object string whose Title becomes the Android push
            // title. Anything else (fastjson's JSONException, or null for an empty string) ends in
            // the error callback below.
            JSONObject ext = JSON.parseObject(customExt);
            String offlinePushTitle = ext.getString("Title");

            org.json.JSONObject offlinePushInfo = params.getJSONObject("offlinePushInfo");
            String pushDesc = offlinePushInfo.getString("desc");
            String pushExt = offlinePushInfo.getString("ext");
            TIMConversation conversation = TIMManager.getInstance().getConversation(convType, convId);
            TIMMessage msg = new TIMMessage();

            //接收离线推送配置ios，android 指定内容
            TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
            offlinePushSettings.setEnabled(true);

            //android
            TIMMessageOfflinePushSettings.AndroidSettings androidSettings  = new TIMMessageOfflinePushSettings.AndroidSettings();
            // The Android push uses custom notify mode with the title read from content.ext, while
            // the iOS settings only enable the badge.
            androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
            androidSettings.setTitle(offlinePushTitle);

            //ios
            TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
            iosSettings.setBadgeEnabled(true);

            //设置离线推送
            offlinePushSettings.setDescr(pushDesc);
            // This and the getBytes calls below encode with the default charset, matching the new
            // String decoding in toMessageMap.
            offlinePushSettings.setExt(pushExt.getBytes());
            offlinePushSettings.setAndroidSettings(androidSettings);
            offlinePushSettings.setIosSettings(iosSettings);
            msg.setOfflinePushSettings(offlinePushSettings);

            //添加数据
            TIMCustomElem e = new TIMCustomElem();
            e.setData(customData.getBytes());
            e.setDesc(customDesc);
            e.setExt(customExt.getBytes());
            // If the element cannot be added, the error callback gets code 1.
            if (msg.addElement(e) != 0) {
                errCallback.invoke(JSON.toJSONString(ActivityLauncher.buildResult(null, 1, "addElement failed")));
                return;
            }
            // -- 异步发送消息
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int i, String s) {
                    String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, s));
                    errCallback.invoke(callbackJson);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {

                    // msgSeq and msgTime are added to the same map buildResult returns, next to
                    // its code 0.
                    Map<String, Object> result = ActivityLauncher.buildResult(null, 0, null);

                    result.put("msgSeq", timMessage.getSeq());
                    result.put("msgTime", timMessage.timestamp());
                    String callbackJson = JSON.toJSONString(result);
                    sucCallback.invoke(callbackJson);
                }
            });
        } catch (JSONException | com.alibaba.fastjson.JSONException | NullPointerException e) {
            String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, e.getMessage()));
            errCallback.invoke(callbackJson);
        }
    }

    /**
     * Calls setReadMessage with a null message on the conversation in sess, where "GROUP" selects
     * a group and anything else C2C. It reports code 0, or code 1 with the SDK's description.
     * Malformed options go to errCallback with the JSON error message.
     */
    public static void markConversationRead(String options, final Callback sucCallback, final Callback errCallback) {
        try {
            org.json.JSONObject paramsJSON = new org.json.JSONObject(options);
            org.json.JSONObject sess = paramsJSON.getJSONObject("sess");
            String id = sess.getString("id");
            TIMConversationType type = "GROUP".equals(sess.getString("type")) ? TIMConversationType.Group : TIMConversationType.C2C;
            TIMConversation conversation = TIMManager.getInstance().getConversation(type, id);//会话对象
            TIMConversationExt conversationExt = new TIMConversationExt(conversation);
            conversationExt.setReadMessage(null, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, desc));
                    errCallback.invoke(callbackJson);
                }

                @Override
                public void onSuccess() {
                    String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 0, null));
                    sucCallback.invoke(callbackJson);
                }
            });
        } catch (JSONException e) {
            String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, e.getMessage()));
            errCallback.invoke(callbackJson);
        }
    }

    /**
     * Produces a map only when the message's first element is a TIMCustomElem; otherwise the map
     * is empty, which callers use to drop the message. The map holds sender, send status, seq,
     * random, time, uniqueId as a string, a sess object and a one-item elems list whose content
     * carries the custom data, desc and ext as strings.
     */
    public static Map<String, Object> toMessageMap(TIMMessage msg) {
        Map<String, Object> message = new HashMap<>();
        // Only the first element is read, so any later elements of a multi-element message are not
        // converted.
        TIMElem elem = msg.getElement(0);
        String type = null;
        Map<String, Object> content = null;
        //获取当前元素的类型
        if (elem instanceof TIMCustomElem) {
            TIMCustomElem customElem = (TIMCustomElem) elem; // 获取自定义消息

            TIMMessageStatus status = msg.status();
            long seq = msg.getSeq();
            long random = msg.getRand();

            message.put("fromAccount", msg.getSender());
            message.put("fromAccountNick", "");
            // isSend is true only for SendSucc; every other status gives false.
            if (status == TIMMessageStatus.SendSucc) {
                message.put("isSend", true);
            } else {
                message.put("isSend", false);
            }
            message.put("random", random);
            message.put("subType", 0);
            message.put("seq", seq);
            message.put("time", msg.timestamp());
            message.put("uniqueId", "" + msg.getMsgUniqueId());

            TIMConversation conversation = msg.getConversation();
            TIMConversationType conversationType = conversation.getType();
            String peer = conversation.getPeer();
            String typeStr = conversationType == TIMConversationType.Group ? "GROUP" : "C2C";
            Map<String, Object> sess = new HashMap<>();
            sess.put("id", peer);
            sess.put("name", peer);
            // skey joins the type and the peer, so a group peer g1 gives GROUPg1.
            sess.put("skey", typeStr + peer);
            sess.put("type", typeStr);
            message.put("sess", sess);


            List elems = new ArrayList<>();
            Map<String, Object> elemsElement = new HashMap<>();

            // 按元素类型的序号映射为对应的类型名
            switch (customElem.getType().ordinal()) {
                case 1:
                    type = "TIMTextElem";
                    break;
                case 2:
                    type = "TIMImageElem";
                    break;
                case 3:
                    type = "TIMSoundElem";
                    break;
                case 5:
                    type = "TIMFileElem";
                    break;
                case 6:
                    type = "TIMGroupTipElem";
                    break;
                case 7:
                    type = "TIMFaceElem";
                    break;
                case 8:
                    type = "TIMLocationElem";
                    break;
                default:
                    type = "TIMCustomElem";
                    break;
            }
            elemsElement.put("type", type);
            content = new HashMap<>();
            content.put("data", new String(customElem.getData()));
            content.put("desc", new String(customElem.getDesc()));
            content.put("ext", new String(customElem.getExt()));
            elemsElement.put("content", content);
            elems.add(elemsElement);

            message.put("elems", elems);
        }

        return message;
    }

    /**
     * Reads groupIdList from the options and fetches each group's details. The result is
     * {groupInfo: [...]} wrapped with code 0, and SDK errors go to errCallback with code 1.
     */
    public static void getGroupInfos(String options, final Callback sucCallback, final Callback errCallback) {
        JSONObject params = JSON.parseObject(options);

        JSONArray groups = params.getJSONArray("groupIdList");

        // groupIdList must be present and contain only strings, because toArray into a String[]
        // throws ArrayStoreException on any other element.
        List<String> groupIdList = Arrays.asList(groups.toArray(new String[groups.size()]));

        TIMGroupManager.getInstance().getGroupInfo(groupIdList, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int i, String s) {
                String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(null, 1, s));
                errCallback.invoke(callbackJson);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {

                List<Map<String, Object>> result = new ArrayList<>();
                for (TIMGroupDetailInfo timGroupDetailInfo : timGroupDetailInfos) {
                    Map<String, Object> groupItem = new HashMap<>();
                    groupItem.put("createTime", timGroupDetailInfo.getCreateTime());
                    groupItem.put("faceUrl", timGroupDetailInfo.getFaceUrl());
                    groupItem.put("groupId", timGroupDetailInfo.getGroupId());
                    groupItem.put("introduction", timGroupDetailInfo.getGroupIntroduction());
                    groupItem.put("lastInfoTime", timGroupDetailInfo.getLastInfoTime());
                    groupItem.put("lastMsgTime", timGroupDetailInfo.getLastMsgTime());
                    groupItem.put("maxMemberNum", timGroupDetailInfo.getMaxMemberNum());
                    groupItem.put("memberNum", timGroupDetailInfo.getMemberNum());
                    groupItem.put("name", timGroupDetailInfo.getGroupName());
                    TIMMessage lastMessageIns = timGroupDetailInfo.getLastMsg();
                    if (lastMessageIns != null) {
                        // nextMsgSeq is added only when the group has a last message, and it holds
                        // that message's own seq, not the seq plus one.
                        groupItem.put("nextMsgSeq", lastMessageIns.getSeq());
                    }
                    groupItem.put("type", timGroupDetailInfo.getGroupType());
                    result.add(groupItem);
                }


                Map<String, Object> allItem = new HashMap<>();
                allItem.put("groupInfo", result);

                String callbackJson = JSON.toJSONString(ActivityLauncher.buildResult(allItem, 0, null));
                sucCallback.invoke(callbackJson);
            }
        });
    }


}
