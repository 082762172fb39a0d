/*
 * Holds the default host, expiry, message type and deploy status used for push requests, and enums
 * for message type, deploy status and device type. Each enum carries a numeric id and a static
 * lookup that returns null when no constant has that id.
 */
package cn.draratix.framework.push.baidu.util;

public class BaiduPushConstant {
    public static String DEFAULT_HOST="api.tuisong.baidu.com";
    /**
     * 3600*5 gives 18000. BaiduPushUtils.getRequest puts this value into a PushInfo whose expiry
     * is 0.
     */
    public static int DEFAULT_MSGEXPIRES=3600*5;
    public static MsgType DEFAULT_MSG_TYPE=MsgType.TZ;
    public static DeployStatus DEFAULT_DEPLOY_STATUS=DeployStatus.SC;
    public static enum MsgType{
        TC(0),TZ(1);//1：表示通知,0：表示消息
        public final int id;
        MsgType(int id){
            this.id=id;
        }
        public static MsgType getMsgType(int id){
            for(MsgType item:values()){
                if(item.id==id)
                    return item;
            }
            return null;
        }
    }
    public static enum DeployStatus{
        KF(1),SC(2);//1：开发状态；2：生产状态
        public final int id;
        DeployStatus(int id){
            this.id=id;
        }
        public static DeployStatus getDeployStatus(int id){
            for(DeployStatus item:values()){
                if(item.id==id)
                    return item;
            }
            return null;
        }
    }
    public static enum DeviceType{
        Android(0,3),
        IOS(1,4);
        public final int id;
        /**
         * type is the device code that getRequest writes into requests (3 for Android, 4 for IOS),
         * while id is only matched by getDeviceType.
         */
        public final int type;
        DeviceType(int id,int type){
            this.id=id;
            this.type=type;
        }
        public static DeviceType getDeviceType(int id){
            for(DeviceType item:values()){
                if(item.id==id)
                    return item;
            }
            return null;
        }
    }
}
