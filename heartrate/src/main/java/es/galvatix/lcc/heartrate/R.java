package es.galvatix.lcc.heartrate;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int backgrounalert=0x7f020000;
        public static final int background=0x7f020001;
        public static final int background_notify=0x7f020002;
        public static final int batteryempty=0x7f020003;
        public static final int batteryfull=0x7f020004;
        public static final int batterylow=0x7f020005;
        public static final int batterymiddle=0x7f020006;
        public static final int break_notify=0x7f020007;
        public static final int heart=0x7f020008;
        public static final int heartcollapsed=0x7f020009;
        public static final int heartexpanded=0x7f02000a;
        public static final int hearticon=0x7f02000b;
        public static final int icon=0x7f02000c;
    }
    public static final class id {
        public static final int ConnectButton=0x7f05000e;
        public static final int LinearLayout01=0x7f050004;
        public static final int LinearLayout02=0x7f050008;
        public static final int LinearLayout03=0x7f05000a;
        public static final int LinearLayout04=0x7f05000d;
        public static final int MaxBeatEdit=0x7f05000f;
        public static final int TextView01=0x7f050005;
        public static final int batteryImage=0x7f050007;
        public static final int chart=0x7f05000c;
        public static final int heartCount=0x7f05000b;
        public static final int heartImage=0x7f050000;
        public static final int heartNumberText=0x7f050009;
        public static final int heartText=0x7f050001;
        public static final int state_cabecera=0x7f050003;
        public static final int state_main=0x7f050002;
        public static final int statusText=0x7f050006;
    }
    public static final class layout {
        public static final int heart_layout=0x7f030000;
        public static final int heart_state=0x7f030001;
        public static final int maxrate=0x7f030002;
    }
    public static final class string {
        public static final int HXM_SERVICE_CONNECTED=0x7f040018;
        public static final int HXM_SERVICE_CONNECTING=0x7f040017;
        public static final int HXM_SERVICE_MSG_DEVICE_NAME=0x7f040014;
        public static final int HXM_SERVICE_MSG_READ=0x7f040013;
        public static final int HXM_SERVICE_MSG_STATE=0x7f040012;
        public static final int HXM_SERVICE_MSG_TOAST=0x7f040015;
        public static final int HXM_SERVICE_RESTING=0x7f040016;
        public static final int app_name=0x7f040000;
        public static final int beat_above=0x7f04000f;
        public static final int btNotEnabled=0x7f040003;
        public static final int button_connect=0x7f040011;
        public static final int calm_down=0x7f04000e;
        public static final int connectedTo=0x7f040005;
        public static final int connecting=0x7f040004;
        public static final int heartbeatnumber=0x7f04000b;
        public static final int heartrate=0x7f04000a;
        public static final int initializing=0x7f040006;
        public static final int max_beat_stablished=0x7f04000c;
        public static final int noBluetooth=0x7f040008;
        public static final int nonePaired=0x7f040007;
        public static final int notConnected=0x7f040002;
        public static final int quit=0x7f040010;
        public static final int set_max_beat=0x7f04000d;
        public static final int status=0x7f040009;
        public static final int title=0x7f040001;
    }
}
