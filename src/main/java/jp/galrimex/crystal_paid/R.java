package jp.galrimex.crystal_paid;

public final class R {
    public static final class array {
        public static final int bg_mode=0x7f050005;
        public static final int bg_mode_value=0x7f050006;
        public static final int element_dir=0x7f050003;
        public static final int element_dir_value=0x7f050004;
        public static final int element_type=0x7f050000;
        public static final int element_type_icon=0x7f050002;
        public static final int element_type_value=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bubble=0x7f020000;
        public static final int bullet=0x7f020001;
        public static final int color_icon=0x7f020002;
        public static final int element_a=0x7f020003;
        public static final int element_b=0x7f020004;
        public static final int element_c=0x7f020005;
        public static final int feather=0x7f020006;
        public static final int firefly=0x7f020007;
        public static final int folder=0x7f020008;
        public static final int folder_up=0x7f020009;
        public static final int glitter=0x7f02000a;
        public static final int gouraud=0x7f02000b;
        public static final int gray_folder_up=0x7f02000c;
        public static final int grid=0x7f02000d;
        public static final int heart=0x7f02000e;
        public static final int icon_base=0x7f02000f;
        public static final int image=0x7f020010;
        public static final int kirakira=0x7f020011;
        public static final int list=0x7f020012;
        public static final int number=0x7f020013;
        public static final int refresh=0x7f020014;
        public static final int refresh_on=0x7f020015;
        public static final int sd_card=0x7f020016;
        public static final int search=0x7f020017;
        public static final int search_on=0x7f020018;
        public static final int soapbubble=0x7f020019;
        public static final int thumbnail=0x7f02001a;
        public static final int type_a=0x7f02001b;
        public static final int type_b=0x7f02001c;
        public static final int type_c=0x7f02001d;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f070000;
        public static final int ad=0x7f070007;
        public static final int colorView=0x7f070002;
        public static final int directory=0x7f07000c;
        public static final int grid_view=0x7f07000f;
        public static final int icon=0x7f070010;
        public static final int layout=0x7f070011;
        public static final int layout_main=0x7f07000b;
        public static final int nColor=0x7f070001;
        public static final int name=0x7f070009;
        public static final int ng=0x7f070004;
        public static final int ok=0x7f070003;
        public static final int refresh=0x7f07000d;
        public static final int search=0x7f07000e;
        public static final int text0=0x7f070005;
        public static final int text1=0x7f070006;
        public static final int thumbnail=0x7f070008;
        public static final int time=0x7f07000a;
    }
    public static final class layout {
        public static final int border=0x7f030000;
        public static final int colorpicker=0x7f030001;
        public static final int dialog=0x7f030002;
        public static final int file_grid=0x7f030003;
        public static final int file_list=0x7f030004;
        public static final int file_manager=0x7f030005;
        public static final int icon_row=0x7f030006;
        public static final int main=0x7f030007;
        public static final int preference=0x7f030008;
    }
    public static final class string {
        public static final int all_folder=0x7f040009;
        public static final int all_image=0x7f040007;
        public static final int background=0x7f040025;
        public static final int bg_mode=0x7f040027;
        public static final int bg_mode_value=0x7f04004d;
        public static final int bubble=0x7f04003d;
        public static final int bubble_summary=0x7f04003e;
        public static final int bullet=0x7f040045;
        public static final int bullet_summary=0x7f040046;
        public static final int crystal=0x7f040043;
        public static final int crystal_summary=0x7f040044;
        public static final int description=0x7f04000c;
        public static final int developer=0x7f040039;
        public static final int developer_summary=0x7f04003a;
        public static final int down=0x7f04001e;
        public static final int element_broken=0x7f04001f;
        public static final int element_broken_summary=0x7f040020;
        public static final int element_count=0x7f040015;
        public static final int element_count_summary=0x7f040016;
        public static final int element_dir=0x7f04001b;
        public static final int element_dir_summary=0x7f04001c;
        public static final int element_dir_value=0x7f04004c;
        public static final int element_glitter=0x7f040021;
        public static final int element_glitter_summary=0x7f040022;
        public static final int element_scale=0x7f040017;
        public static final int element_scale_summary=0x7f040018;
        public static final int element_speed=0x7f040019;
        public static final int element_speed_summary=0x7f04001a;
        public static final int element_type=0x7f04000f;
        public static final int element_type_summary=0x7f040010;
        public static final int element_type_value=0x7f04004b;
        public static final int end_trial=0x7f040026;
        public static final int error_set_wallpaper=0x7f040002;
        public static final int feather=0x7f040047;
        public static final int feather_summary=0x7f040048;
        public static final int firefly=0x7f040041;
        public static final int firefly_summary=0x7f040042;
        public static final int folder_up=0x7f040003;
        public static final int glare_circle=0x7f040031;
        public static final int glare_circle_summary=0x7f040032;
        public static final int gradation=0x7f040028;
        public static final int gradation0=0x7f04002b;
        public static final int gradation0_summary=0x7f04002c;
        public static final int gradation1=0x7f04002d;
        public static final int gradation1_summary=0x7f04002e;
        public static final int heart=0x7f040049;
        public static final int heart_summary=0x7f04004a;
        public static final int image=0x7f040029;
        public static final int image_folder=0x7f040008;
        public static final int image_path=0x7f04002f;
        public static final int image_path_summary=0x7f040030;
        public static final int image_scroll=0x7f04002a;
        public static final int kirakira=0x7f04003b;
        public static final int kirakira_summary=0x7f04003c;
        public static final int link=0x7f040038;
        public static final int menu_cancel=0x7f040035;
        public static final int menu_purchase=0x7f040036;
        public static final int menu_purchase_summary=0x7f040037;
        public static final int paid_url=0x7f04000d;
        public static final int purchase=0x7f040034;
        public static final int purchase_title=0x7f040033;
        public static final int refresh=0x7f040004;
        public static final int search=0x7f040005;
        public static final int search_mode=0x7f040006;
        public static final int set_wallpaper=0x7f040000;
        public static final int setting=0x7f040001;
        public static final int settings=0x7f04000e;
        public static final int soapbubble=0x7f04003f;
        public static final int soapbubble_summary=0x7f040040;
        public static final int sprinkle_glitter=0x7f040023;
        public static final int sprinkle_glitter_summary=0x7f040024;
        public static final int type_a=0x7f040011;
        public static final int type_b=0x7f040012;
        public static final int type_c=0x7f040013;
        public static final int type_d=0x7f040014;
        public static final int up=0x7f04001d;
        public static final int wallpaper_name=0x7f04000a;
        public static final int wallpaper_name_free=0x7f04000b;
    }
    public static final class xml {
        public static final int refresh=0x7f060000;
        public static final int search=0x7f060001;
        public static final int setting=0x7f060002;
        public static final int setting_free=0x7f060003;
        public static final int setting_trial=0x7f060004;
        public static final int wallpaper=0x7f060005;
    }
}
