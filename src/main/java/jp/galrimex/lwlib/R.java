package jp.galrimex.lwlib;

public final class R {
    public static final class drawable {
        public static final int color_icon=0x7f020002;
        public static final int folder=0x7f020008;
        public static final int folder_up=0x7f020009;
        public static final int gray_folder_up=0x7f02000c;
        public static final int grid=0x7f02000d;
        public static final int icon_base=0x7f02000f;
        public static final int image=0x7f020010;
        public static final int list=0x7f020012;
        public static final int number=0x7f020013;
        public static final int refresh=0x7f020014;
        public static final int refresh_on=0x7f020015;
        public static final int sd_card=0x7f020016;
        public static final int search=0x7f020017;
        public static final int search_on=0x7f020018;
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
    }
    public static final class xml {
        public static final int refresh=0x7f040000;
        public static final int search=0x7f040001;
    }
    public static final class string {
        public static final int refresh=0x7f050004;
        public static final int search=0x7f050005;
        public static final int error_set_wallpaper=0x7f050002;
        public static final int set_wallpaper=0x7f050000;
        public static final int setting=0x7f050001;
        public static final int folder_up=0x7f050003;
        public static final int search_mode=0x7f050006;
        public static final int all_image=0x7f050007;
        public static final int all_folder=0x7f050009;
        public static final int image_folder=0x7f050008;
    }
    public static final class id {
        public static final int name=0x7f070009;
        public static final int icon=0x7f070010;
        public static final int directory=0x7f07000c;
        public static final int refresh=0x7f07000d;
        public static final int search=0x7f07000e;
        public static final int grid_view=0x7f07000f;
        public static final int ad=0x7f070007;
        public static final int thumbnail=0x7f070008;
        public static final int LinearLayout01=0x7f070000;
        public static final int colorView=0x7f070002;
        public static final int ng=0x7f070004;
        public static final int ok=0x7f070003;
        public static final int text0=0x7f070005;
        public static final int text1=0x7f070006;
        public static final int layout_main=0x7f07000b;
        public static final int nColor=0x7f070001;
        public static final int time=0x7f07000a;
    }
}
