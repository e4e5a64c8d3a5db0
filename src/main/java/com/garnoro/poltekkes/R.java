package com.garnoro.poltekkes;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f050021;
    public static int colorAccent=0x7f050030;
    public static int colorPrimary=0x7f050031;
    public static int colorPrimaryDark=0x7f050032;
    public static int ic_launcher_background=0x7f050063;
    public static int white=0x7f05030a;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_accent=0x7f07007a;
    public static int bg_gray=0x7f07007b;
    public static int bg_primary=0x7f07007c;
    public static int bg_white=0x7f07007d;
    public static int button_login=0x7f070086;
    public static int ic_check=0x7f070093;
    public static int ic_delete=0x7f070096;
    public static int ic_launcher_background=0x7f070098;
    public static int ic_launcher_foreground=0x7f070099;
    public static int ic_launcher_round=0x7f07009a;
    public static int ic_outline_image_24=0x7f0700a2;
    public static int ic_round_close_24=0x7f0700a3;
    public static int ic_round_done_24=0x7f0700a4;
    public static int ic_round_error_outline_24=0x7f0700a5;
    public static int ic_round_help_outline_24=0x7f0700a6;
    public static int ic_search=0x7f0700a7;
  }

  public static final class font {
    private font() {}

    public static int poppins=0x7f080000;
    public static int poppins_bold=0x7f080001;
  }

  public static final class id {
    private id() {}

    public static int appbar_layout=0x7f090051;
    public static int cari=0x7f09006a;
    public static int container=0x7f090081;
    public static int content=0x7f090082;
    public static int data=0x7f09008e;
    public static int deskripsi=0x7f09009b;
    public static int gambar=0x7f0900cf;
    public static int hadir=0x7f0900d9;
    public static int imgview=0x7f0900e8;
    public static int input_alasan=0x7f0900ed;
    public static int izin_nontusi=0x7f0900f3;
    public static int jumlah=0x7f0900f4;
    public static int kehadiran=0x7f0900f7;
    public static int kembali=0x7f0900f8;
    public static int kirim=0x7f0900f9;
    public static int layout_action=0x7f0900fc;
    public static int login=0x7f090105;
    public static int login_page=0x7f090106;
    public static int logout=0x7f090107;
    public static int lyt_failed_home=0x7f090108;
    public static int lyt_no_item_home=0x7f090109;
    public static int map=0x7f09010b;
    public static int nama=0x7f090147;
    public static int no_item_message=0x7f090154;
    public static int notulen=0x7f09015b;
    public static int password=0x7f090176;
    public static int pbar=0x7f09017a;
    public static int search_tools=0x7f0901a2;
    public static int status=0x7f0901c8;
    public static int status_gizi=0x7f0901c9;
    public static int swipe=0x7f0901cf;
    public static int teks=0x7f0901de;
    public static int tidak_hadir=0x7f0901ef;
    public static int toolbar=0x7f0901f5;
    public static int top_subtitle=0x7f0901f8;
    public static int top_title=0x7f0901f9;
    public static int username=0x7f09020b;
    public static int waktu=0x7f090216;
    public static int welcome=0x7f090217;
  }

  public static final class layout {
    private layout() {}

    public static int activity_home=0x7f0c001c;
    public static int activity_list_pegawai=0x7f0c001d;
    public static int activity_login=0x7f0c001e;
    public static int activity_post_notulen=0x7f0c001f;
    public static int dialog_alasan=0x7f0c0030;
    public static int dialog_validasi=0x7f0c0031;
    public static int include_no_item=0x7f0c0034;
    public static int include_no_network=0x7f0c0035;
    public static int item_apel=0x7f0c0036;
    public static int item_pegawai=0x7f0c0037;
  }

  public static final class menu {
    private menu() {}

    public static int main=0x7f0e0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0f0000;
    public static int ic_launcher_round=0x7f0f0001;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f11001c;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f12000b;
  }

  public static final class xml {
    private xml() {}

    public static int files=0x7f140000;
    public static int net_config=0x7f140001;
  }
}
