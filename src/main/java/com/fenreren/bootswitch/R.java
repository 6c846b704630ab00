package com.fenreren.bootswitch;

public final class R {
    public static final class anim {
        public static final int loading=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ad_bg=0x7f020000;
        public static final int atw_menu_about=0x7f020001;
        public static final int atw_menu_apps=0x7f020002;
        public static final int atw_menu_exit=0x7f020003;
        public static final int atw_menu_fb=0x7f020004;
        public static final int atw_menu_share=0x7f020005;
        public static final int atw_reddot=0x7f020006;
        public static final int atw_whitedot=0x7f020007;
        public static final int atwabout=0x7f020008;
        public static final int atwaction=0x7f020009;
        public static final int atwaction_1=0x7f02000a;
        public static final int atwback=0x7f02000b;
        public static final int atwback_0=0x7f02000c;
        public static final int atwback_1=0x7f02000d;
        public static final int atwbg=0x7f02000e;
        public static final int atwfooterbg=0x7f02000f;
        public static final int atwheaderbg=0x7f020010;
        public static final int atwheadi=0x7f020011;
        public static final int atwheadi_0=0x7f020012;
        public static final int atwheadi_1=0x7f020013;
        public static final int atwheadline=0x7f020014;
        public static final int atwi=0x7f020015;
        public static final int atwimagebg=0x7f020016;
        public static final int atwimagebg_0=0x7f020017;
        public static final int atwimagebg_1=0x7f020018;
        public static final int atwimageloading=0x7f020019;
        public static final int atwline=0x7f02001a;
        public static final int atwlogo=0x7f02001b;
        public static final int atwnewapp=0x7f02001c;
        public static final int atwtransparent=0x7f02001d;
        public static final int ic_launcher=0x7f02001e;
        public static final int item_line=0x7f02001f;
        public static final int line=0x7f020020;
        public static final int loading5=0x7f020021;
        public static final int notice=0x7f020022;
        public static final int off=0x7f020023;
        public static final int on=0x7f020024;
        public static final int switchbtn=0x7f020025;
        public static final int title=0x7f020026;
        public static final int top_bg=0x7f020027;
        public static final int top_line=0x7f020028;
    }
    public static final class id {
        public static final int about=0x7f070025;
        public static final int action=0x7f070003;
        public static final int appname=0x7f070016;
        public static final int appsgrid=0x7f07000d;
        public static final int appversion=0x7f070017;
        public static final int atwapps=0x7f070023;
        public static final int atwheadi=0x7f070020;
        public static final int backBtn=0x7f070004;
        public static final int datetime=0x7f070009;
        public static final int desc=0x7f07000c;
        public static final int fbBtn=0x7f070015;
        public static final int fbcontent=0x7f070018;
        public static final int fbuser=0x7f070019;
        public static final int feedback=0x7f070024;
        public static final int icon=0x7f07001e;
        public static final int image=0x7f070007;
        public static final int itemlist=0x7f070021;
        public static final int loading=0x7f070011;
        public static final int logout=0x7f070026;
        public static final int message=0x7f070012;
        public static final int name=0x7f070014;
        public static final int newapp=0x7f070013;
        public static final int notifyicon=0x7f07001a;
        public static final int progress=0x7f070010;
        public static final int reload=0x7f07000f;
        public static final int reloadview=0x7f07000e;
        public static final int share=0x7f070022;
        public static final int size=0x7f07000a;
        public static final int softicon=0x7f070001;
        public static final int softname=0x7f070002;
        public static final int support=0x7f07000b;
        public static final int swit=0x7f07001f;
        public static final int update_notification_progressbar=0x7f07001d;
        public static final int update_notification_progressblock=0x7f07001c;
        public static final int update_notification_progresstext=0x7f07001b;
        public static final int versionname=0x7f070008;
        public static final int view=0x7f070000;
        public static final int viewflow=0x7f070006;
        public static final int viewflowindic=0x7f070005;
    }
    public static final class layout {
        public static final int atwabout=0x7f030000;
        public static final int atwapp=0x7f030001;
        public static final int atwappinfoitem=0x7f030002;
        public static final int atwappitem=0x7f030003;
        public static final int atwapps=0x7f030004;
        public static final int atwappsitem=0x7f030005;
        public static final int atwfeedback=0x7f030006;
        public static final int atwnotify=0x7f030007;
        public static final int bitem=0x7f030008;
        public static final int home=0x7f030009;
    }
    public static final class menu {
        public static final int atwmenu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050027;
        public static final int appid=0x7f050028;
        public static final int atwabout=0x7f05001e;
        public static final int atwatwapps=0x7f050020;
        public static final int atwback=0x7f05000d;
        public static final int atwdatetime=0x7f050014;
        public static final int atwdesc=0x7f050019;
        public static final int atwdesktop=0x7f05001f;
        public static final int atwdetail=0x7f05001a;
        public static final int atwdowning=0x7f050001;
        public static final int atwfail_down=0x7f050004;
        public static final int atwfeedback=0x7f05000c;
        public static final int atwfeedback_contact_hint=0x7f050010;
        public static final int atwfeedback_content_hint=0x7f05000f;
        public static final int atwfeedback_input_format=0x7f05000a;
        public static final int atwfeedback_moretimes=0x7f05000b;
        public static final int atwfeedback_success=0x7f050009;
        public static final int atwfinish_down=0x7f050002;
        public static final int atwhome=0x7f050021;
        public static final int atwinfo=0x7f050000;
        public static final int atwinsert_sd=0x7f050003;
        public static final int atwinstall=0x7f050024;
        public static final int atwintro=0x7f050018;
        public static final int atwlaunch=0x7f050025;
        public static final int atwload_fail=0x7f050011;
        public static final int atwloading=0x7f050012;
        public static final int atwlogout=0x7f050022;
        public static final int atwmessage=0x7f050026;
        public static final int atwscreenshot=0x7f05001b;
        public static final int atwshare=0x7f05001d;
        public static final int atwsize=0x7f050015;
        public static final int atwsubmit=0x7f05000e;
        public static final int atwsupport=0x7f050016;
        public static final int atwsupporttext=0x7f050017;
        public static final int atwunsupport=0x7f05001c;
        public static final int atwupdate=0x7f050023;
        public static final int atwupdate_nexttime=0x7f050008;
        public static final int atwupdate_notice=0x7f050006;
        public static final int atwupdate_now=0x7f050007;
        public static final int atwversion=0x7f050013;
        public static final int atwwaitfor_down=0x7f050005;
        public static final int channelid=0x7f050029;
    }
}
