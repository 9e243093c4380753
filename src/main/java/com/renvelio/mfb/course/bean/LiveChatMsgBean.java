package com.renvelio.mfb.course.bean;

/**
 * 直播间聊天消息，来自消息列表接口，也来自 socket 的 output（Gson 解析）
 */
public class LiveChatMsgBean {
    private int id;
    //1聊天 2进入 3离开 4开通 5讨论结束 6聊天文字 7单聊 8图片
    private int type;
    private int userId;
    //type为8时是图片的JSON文本 {"image","width","height"}
    private String message;
    private UserInfo userInfo;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 发送者
     */
    public static class UserInfo {
        //1学生 3老师 4助教
        private int roleId;
        private String realName;

        public int getRoleId() {
            return roleId;
        }

        public String getRealName() {
            return realName;
        }
    }
}
