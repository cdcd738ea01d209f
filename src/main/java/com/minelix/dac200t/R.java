package com.minelix.dac200t;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int brightness=0x7f050000;
        public static final int connection=0x7f050001;
        public static final int ipaddr=0x7f050002;
        public static final int ir_controls=0x7f050003;
        public static final int settingsitem=0x7f050004;
        public static final int skinitem=0x7f050005;
        public static final int sources=0x7f050006;
        public static final int sources_300=0x7f050007;
        public static final int src=0x7f050008;
        public static final int src1=0x7f050009;
        public static final int src1_ti300=0x7f05000a;
        public static final int src2=0x7f05000b;
        public static final int src2_ti300=0x7f05000c;
        public static final int volume_settings=0x7f05000d;
    }
    public static final class attr {
        public static final int swipeActionLeft=0x7f010008;
        public static final int swipeActionRight=0x7f010009;
        /**  Animation 
         */
        public static final int swipeAnimationTime=0x7f010001;
        /**  Offset 
         */
        public static final int swipeOffsetLeft=0x7f010002;
        public static final int swipeOffsetRight=0x7f010003;
        /**  Back and Front 
         */
        public static final int swipeBackView=0x7f010006;
        public static final int swipeFrontView=0x7f010005;
        /**  Open 
         */
        public static final int swipeOpenOnLongPress=0x7f010000;
        /**  Action 
         */
        public static final int swipeCloseAllItemsWhenMoveList=0x7f010004;
        public static final int swipeMode=0x7f010007;
        public static final int swipeDrawableChecked=0x7f01000a;
        public static final int swipeDrawableUnchecked=0x7f01000b;
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int blue=0x7f060001;
        public static final int gray=0x7f060002;
        public static final int orange=0x7f060003;
        public static final int red=0x7f060004;
        public static final int white=0x7f060005;
        public static final int btn_color_selector=0x7f060006;
        public static final int text_color_selector=0x7f060007;
    }
    public static final class dimen {
        public static final int textsize_title=0x7f040011;
        public static final int textsize_devicelist=0x7f040008;
        public static final int textsize_model=0x7f04000a;
        public static final int textsize_button=0x7f040006;
        public static final int textsize_clockin=0x7f040007;
        public static final int textsize_room=0x7f04000d;
        public static final int textsize_sclock=0x7f04000e;
        public static final int textsize_vol=0x7f040012;
        public static final int textsize_opentext=0x7f04000c;
        public static final int textsize_source=0x7f040010;
        public static final int rowledge_network=0x7f040005;
        public static final int marginLeft_networkstatus=0x7f040002;
        public static final int textsize_networkstatus=0x7f04000b;
        public static final int margin_top_list=0x7f040004;
        public static final int height_networklist=0x7f040000;
        public static final int height_settinglist=0x7f040001;
        public static final int textsize_list=0x7f040009;
        public static final int textsize_settinglist=0x7f04000f;
        public static final int upgradewidth=0x7f040013;
        public static final int margin_frame=0x7f040003;
    }
    public static final class drawable {
        public static final int brightness2=0x7f020004;
        public static final int brightness3=0x7f020005;
        public static final int brightness4=0x7f020006;
        public static final int button_function=0x7f020007;
        public static final int button_function2=0x7f020008;
        public static final int button_function_selector=0x7f020009;
        public static final int button_power_off=0x7f02000a;
        public static final int button_power_off2=0x7f02000b;
        public static final int button_power_off_selector=0x7f02000c;
        public static final int button_power_on=0x7f02000d;
        public static final int button_power_on2=0x7f02000e;
        public static final int button_power_on_selector=0x7f02000f;
        public static final int button_reset_network=0x7f020010;
        public static final int button_volumedown_selector=0x7f020011;
        public static final int button_volumeup_selector=0x7f020012;
        public static final int frame_message=0x7f020013;
        public static final int ic_launcher=0x7f020014;
        public static final int icon_check=0x7f020015;
        public static final int icon_scroll_ball=0x7f020016;
        public static final int icon_setting_gray=0x7f020017;
        public static final int icon_setting_gray2=0x7f020018;
        public static final int icon_setting_gray_selector=0x7f020019;
        public static final int icon_setting_white=0x7f02001a;
        public static final int icon_setting_white2=0x7f02001b;
        public static final int icon_setting_white_selector=0x7f02001c;
        public static final int icon_sound_down=0x7f02001d;
        public static final int icon_sound_down2=0x7f02001e;
        public static final int icon_sound_silence=0x7f02001f;
        public static final int icon_sound_silence2=0x7f020020;
        public static final int icon_sound_up=0x7f020021;
        public static final int icon_sound_up2=0x7f020022;
        public static final int logo_blue_black=0x7f020023;
        public static final int logo_blue_white=0x7f020024;
        public static final int scroll_listening_room=0x7f020025;
        public static final int scroll_listening_room2=0x7f020026;
        public static final int scroll_listening_room3=0x7f020027;
        public static final int scroll_listening_room4=0x7f020028;
        public static final int scroll_listening_room_selector=0x7f020029;
        public static final int scroll_sound=0x7f02002a;
        public static final int scroll_sound2=0x7f02002b;
        public static final int scroll_sound3=0x7f02002c;
        public static final int scroll_sound4=0x7f02002d;
        public static final int scroll_sound_selector=0x7f02002e;
        public static final int seekbar_progress=0x7f02002f;
        public static final int black=0x7f020030;
        public static final int white=0x7f020035;
        public static final int gray=0x7f020032;
        public static final int blue=0x7f020031;
        public static final int orange=0x7f020033;
        public static final int red=0x7f020034;
        public static final int bg_black_groove=0x7f020000;
        public static final int bg_silver_groove=0x7f020003;
        public static final int bg_contour_black=0x7f020001;
        public static final int bg_contour_silver=0x7f020002;
    }
    public static final class id {
        public static final int back=0x7f080010;
        public static final int front=0x7f080011;
        public static final int left=0x7f080001;
        public static final int right=0x7f080003;
        public static final int both=0x7f080000;
        public static final int none=0x7f080002;
        public static final int choice=0x7f080004;
        public static final int dismiss=0x7f080005;
        public static final int reveal=0x7f080006;
        public static final int caryaudio=0x7f080007;
        public static final int text_info=0x7f08000a;
        public static final int model=0x7f080008;
        public static final int backbtn=0x7f080009;
        public static final int list=0x7f08000f;
        public static final int addbtn=0x7f08000e;
        public static final int sn=0x7f08000b;
        public static final int softwareversion=0x7f08000d;
        public static final int firmwareversion=0x7f08000c;
        public static final int caryaudiotxt=0x7f080019;
        public static final int name_txt=0x7f080013;
        public static final int sn_txt=0x7f080012;
        public static final int version_txt=0x7f080014;
        public static final int version_context=0x7f080015;
        public static final int installbtn=0x7f080016;
        public static final int tip=0x7f080017;
        public static final int mainlayout=0x7f080018;
        public static final int powerbtn=0x7f08001a;
        public static final int modeltxt=0x7f08001b;
        public static final int bttxt=0x7f080021;
        public static final int roombtn=0x7f08001c;
        public static final int settingbtn=0x7f08001d;
        public static final int sourcetxt=0x7f08001f;
        public static final int displayimg=0x7f080020;
        public static final int message=0x7f08001e;
        public static final int clocklayout=0x7f080022;
        public static final int oclock=0x7f080024;
        public static final int sclock=0x7f080023;
        public static final int clockin=0x7f080026;
        public static final int vollayout=0x7f080025;
        public static final int vol=0x7f080027;
        public static final int tube=0x7f080028;
        public static final int silver_groove=0x7f08002e;
        public static final int line2=0x7f08002d;
        public static final int txt_1=0x7f080029;
        public static final int txt_2=0x7f08002a;
        public static final int txt_3=0x7f08002b;
        public static final int txt_4=0x7f08002c;
        public static final int btn_1=0x7f08002f;
        public static final int btn_2=0x7f080030;
        public static final int btn_3=0x7f080031;
        public static final int layout_btn_4=0x7f080032;
        public static final int btn_4=0x7f080033;
        public static final int layout_btn_5=0x7f080034;
        public static final int btn_5=0x7f080036;
        public static final int txt_5=0x7f080035;
        public static final int logo_img=0x7f080037;
        public static final int layout_btn_6=0x7f080038;
        public static final int btn_6=0x7f08003a;
        public static final int txt_6=0x7f080039;
        public static final int volbtn=0x7f08003b;
        public static final int volumedownbtn=0x7f08003d;
        public static final int volumebar=0x7f08003c;
        public static final int volumeupbtn=0x7f08003f;
        public static final int seekbar_volume=0x7f08003e;
        public static final int savebtn=0x7f080040;
        public static final int ipedit=0x7f080043;
        public static final int wifisetting=0x7f080044;
        public static final int wifilist=0x7f080045;
        public static final int wifipassword=0x7f080046;
        public static final int resetnetwork=0x7f080047;
        public static final int ipaddress=0x7f080048;
        public static final int netmask=0x7f080049;
        public static final int gateway=0x7f08004a;
        public static final int mac=0x7f08004b;
        public static final int ipaddress_value=0x7f08004c;
        public static final int netmask_value=0x7f08004d;
        public static final int gateway_value=0x7f08004e;
        public static final int mac_value=0x7f08004f;
        public static final int list_connection=0x7f080041;
        public static final int list_ipaddress=0x7f080042;
        public static final int resetbtn=0x7f080050;
        public static final int item=0x7f080056;
        public static final int arrow=0x7f080058;
        public static final int btn=0x7f080057;
        public static final int progress=0x7f08005a;
        public static final int progresstxt=0x7f080059;
        public static final int cancel=0x7f08005b;
        public static final int lvGroup=0x7f080055;
        public static final int groupItem=0x7f080054;
        public static final int deletebtn=0x7f080053;
        public static final int renamebtn=0x7f080052;
        public static final int name=0x7f080051;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_devices=0x7f030001;
        public static final int activity_firmware=0x7f030002;
        public static final int activity_ircontrols=0x7f030003;
        public static final int activity_main_display=0x7f030004;
        public static final int activity_network=0x7f030005;
        public static final int activity_reset=0x7f030006;
        public static final int activity_settings=0x7f030007;
        public static final int activity_skin=0x7f030008;
        public static final int activity_volumesetup=0x7f030009;
        public static final int deviceslistitem=0x7f03000a;
        public static final int group_item_view=0x7f03000b;
        public static final int group_list=0x7f03000c;
        public static final int listitem=0x7f03000d;
        public static final int package_row=0x7f03000e;
        public static final int settingsitem=0x7f03000f;
        public static final int spinner_wifiaplist=0x7f030010;
        public static final int upgrade=0x7f030011;
    }
    public static final class string {
        public static final int about=0x7f070000;
        public static final int about_content=0x7f070001;
        public static final int add=0x7f070002;
        public static final int aes=0x7f070003;
        public static final int app_name=0x7f070004;
        public static final int appinfo=0x7f070005;
        public static final int back=0x7f070006;
        public static final int bluetooth=0x7f070007;
        public static final int bt_init=0x7f070008;
        public static final int bt_pairing=0x7f070009;
        public static final int bt_success=0x7f07000a;
        public static final int cancel=0x7f07000b;
        public static final int caryaudio=0x7f07000c;
        public static final int cinema=0x7f07000d;
        public static final int cinemabypasson=0x7f07000e;
        public static final int cinemawarning=0x7f07000f;
        public static final int clockin=0x7f070010;
        public static final int clockinput=0x7f070011;
        public static final int coaxial1=0x7f070012;
        public static final int coaxial2=0x7f070013;
        public static final int connection=0x7f070014;
        public static final int dac200_open1=0x7f070015;
        public static final int dac200_open2=0x7f070016;
        public static final int dac200ts=0x7f070017;
        public static final int dacinfo=0x7f070018;
        public static final int delete=0x7f070019;
        public static final int deviceclose=0x7f07001a;
        public static final int deviceerr=0x7f07001b;
        public static final int deviceopening=0x7f07001c;
        public static final int devices=0x7f07001d;
        public static final int devices_content1=0x7f07001e;
        public static final int devices_content2=0x7f07001f;
        public static final int devices_content3=0x7f070020;
        public static final int devices_content4=0x7f070021;
        public static final int display=0x7f070022;
        public static final int downloaderror=0x7f070023;
        public static final int dummy_button=0x7f070024;
        public static final int dummy_content=0x7f070025;
        public static final int enter=0x7f070026;
        public static final int firmware=0x7f070027;
        public static final int firmware_content1=0x7f070028;
        public static final int firmware_content2=0x7f070029;
        public static final int firmwareversion=0x7f07002a;
        public static final int hello_world=0x7f07002b;
        public static final int inputs=0x7f07002c;
        public static final int install=0x7f07002d;
        public static final int ip=0x7f07002e;
        public static final int ipaddress=0x7f07002f;
        public static final int ircontrol_content=0x7f070030;
        public static final int ircontrols=0x7f070031;
        public static final int network=0x7f070032;
        public static final int networkerror=0x7f070033;
        public static final int no=0x7f070034;
        public static final int nodevices=0x7f070035;
        public static final int oclock=0x7f070036;
        public static final int optical=0x7f070037;
        public static final int password=0x7f070038;
        public static final int poweroff=0x7f070039;
        public static final int prev=0x7f07003a;
        public static final int rename=0x7f07003b;
        public static final int reset=0x7f07003c;
        public static final int reset_content1=0x7f07003d;
        public static final int reset_content2=0x7f07003e;
        public static final int resetdevice=0x7f07003f;
        public static final int resetnetwork=0x7f070040;
        public static final int resetsystem=0x7f070041;
        public static final int save=0x7f070042;
        public static final int sclock=0x7f070043;
        public static final int search=0x7f070044;
        public static final int serailnumber=0x7f070045;
        public static final int setcmderr=0x7f070046;
        public static final int settings=0x7f070047;
        public static final int si300_open1=0x7f070048;
        public static final int si300_open2=0x7f070049;
        public static final int si300d=0x7f07004a;
        public static final int skin=0x7f07004b;
        public static final int softwareversion=0x7f07004c;
        public static final int src=0x7f07004d;
        public static final int ssid=0x7f07004e;
        public static final int status=0x7f07004f;
        public static final int status_gateway=0x7f070050;
        public static final int status_ipaddr=0x7f070051;
        public static final int status_mac=0x7f070052;
        public static final int status_netmask=0x7f070053;
        public static final int title_activity_search=0x7f070054;
        public static final int tl300_open1=0x7f070055;
        public static final int tl300_open2=0x7f070056;
        public static final int tl300d=0x7f070057;
        public static final int tube=0x7f070058;
        public static final int tubestage=0x7f070059;
        public static final int upgrade=0x7f07005a;
        public static final int upgradeerror=0x7f07005b;
        public static final int upgradesuccess=0x7f07005c;
        public static final int usb=0x7f07005d;
        public static final int vol=0x7f07005e;
        public static final int volumesetup=0x7f07005f;
        public static final int volumesetup_content=0x7f070060;
        public static final int wifierr=0x7f070061;
        public static final int wifisetting=0x7f070062;
        public static final int yes=0x7f070063;
    }
    public static final class styleable {
        public static final int[] SwipeListView = {
        		com.minelix.dac200t.R.attr.swipeOpenOnLongPress,
        		com.minelix.dac200t.R.attr.swipeAnimationTime,
        		com.minelix.dac200t.R.attr.swipeOffsetLeft,
        		com.minelix.dac200t.R.attr.swipeOffsetRight,
        		com.minelix.dac200t.R.attr.swipeCloseAllItemsWhenMoveList,
        		com.minelix.dac200t.R.attr.swipeFrontView,
        		com.minelix.dac200t.R.attr.swipeBackView,
        		com.minelix.dac200t.R.attr.swipeMode,
        		com.minelix.dac200t.R.attr.swipeActionLeft,
        		com.minelix.dac200t.R.attr.swipeActionRight,
        		com.minelix.dac200t.R.attr.swipeDrawableChecked,
        		com.minelix.dac200t.R.attr.swipeDrawableUnchecked
		};
      public static final int SwipeListView_swipeOpenOnLongPress=0x00000000;
        public static final int SwipeListView_swipeAnimationTime=0x00000001;
        public static final int SwipeListView_swipeOffsetLeft=0x00000002;
        public static final int SwipeListView_swipeOffsetRight=0x00000003;
        public static final int SwipeListView_swipeActionLeft=0x00000008;
        public static final int SwipeListView_swipeActionRight=0x00000009;
        public static final int SwipeListView_swipeBackView=0x00000006;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList=0x00000004;
        public static final int SwipeListView_swipeFrontView=0x00000005;
        public static final int SwipeListView_swipeMode=0x00000007;
        public static final int SwipeListView_swipeDrawableChecked=0x0000000a;
        public static final int SwipeListView_swipeDrawableUnchecked=0x0000000b;
    }
}
