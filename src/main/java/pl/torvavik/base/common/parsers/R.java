package pl.torvavik.base.common.parsers;

public final class R {
    public static final class string {
        public static final int about_app_publisher=2131361914;
        public static final int about_app_version=2131361915;
        public static final int about_author=2131361916;
        public static final int about_mailto=2131361917;
        public static final int about_reserved=2131361919;
        public static final int about_website=2131361922;
        public static final int any=2131361979;
        public static final int app_name=2131363020;
        public static final int bad_credentials_text=2131361996;
        public static final int bad_response_error=2131361997;
        public static final int couple=2131362093;
        public static final int female=2131362214;
        public static final int form_error_type_missing_form=2131362234;
        public static final int form_error_type_missing_form_element=2131362235;
        public static final int gender_mine=2131362240;
        public static final int gender_partner=2131362241;
        public static final int general_error_no_resource_found=2131362242;
        public static final int license_added_error=2131362329;
        public static final int license_added_no_error=2131362330;
        public static final int license_expired_error=2131362331;
        public static final int license_invalid_error=2131362332;
        public static final int license_not_set_error=2131362334;
        public static final int license_parsing_error=2131362335;
        public static final int license_parsing_no_error=2131362336;
        public static final int license_save_error=2131362338;
        public static final int license_send_to_email_error=2131362339;
        public static final int license_send_via_sms_error=2131362340;
        public static final int license_sends_error=2131362341;
        public static final int license_type_not_set_error=2131362342;
        public static final int male=2131362374;
        public static final int no_domain_set_text=2131362428;
        public static final int no_email_set_text=2131362429;
        public static final int no_password_set_text=2131362434;
        public static final int no_user_set_text=2131362436;
        public static final int permission_name_location=2131362499;
        public static final int trans=2131362829;
        public static final int transaction_rejected_error=2131362830;
        public static final int transaction_rejected_insufficient_balance=2131362831;
        public static final int transaction_unknown_error=2131362832;
        public string() {
        }
    }

    public static final class raw {
        public static final int cert=2131296256;
        public static final int cert_pem=2131296257;
        public static final int datezone=2131296258;
        public static final int datezone_fullchain=2131296259;
        public static final int fullchain=2131296260;
        public raw() {
        }
    }

    public static final class drawable {
        public static final int e1f37b=2130837711;
        public static final int e1f446=2130837712;
        public static final int e1f595=2130837713;
        public static final int e1f600=2130837714;
        public static final int e1f601=2130837715;
        public static final int e1f602=2130837716;
        public static final int e1f604=2130837717;
        public static final int e1f605=2130837718;
        public static final int e1f607=2130837719;
        public static final int e1f609=2130837720;
        public static final int e1f60a=2130837721;
        public static final int e1f60c=2130837722;
        public static final int e1f60d=2130837723;
        public static final int e1f60e=2130837724;
        public static final int e1f615=2130837725;
        public static final int e1f618=2130837726;
        public static final int e1f619=2130837727;
        public static final int e1f61a=2130837728;
        public static final int e1f61b=2130837729;
        public static final int e1f620=2130837730;
        public static final int e1f625=2130837731;
        public static final int e1f62d=2130837732;
        public static final int e1f631=2130837733;
        public static final int e1f632=2130837734;
        public static final int e1f635=2130837735;
        public static final int e1f637=2130837736;
        public static final int e1f645=2130837737;
        public static final int e1f646=2130837738;
        public static final int e1f64b=2130837739;
        public static final int e1f917=2130837741;
        public drawable() {
        }
    }

    public static final class color {
        public static final int ab_blue1=2131755010;
        public static final int ab_blue2=2131755011;
        public static final int ab_blue3=2131755012;
        public static final int bg=2131755024;
        public static final int bitpay_background=2131755025;
        public static final int bitpay_button=2131755026;
        public static final int bitpay_dark_gray=2131755027;
        public static final int bitpay_gray=2131755028;
        public static final int bitpay_white_background=2131755029;
        public static final int black=2131755030;
        public static final int blue=2131755031;
        public static final int blue2=2131755032;
        public static final int blue25=2131755033;
        public static final int blue_1=2131755034;
        public static final int blue_2_2=2131755035;
        public static final int blue_2_3=2131755036;
        public static final int blue_3=2131755037;
        public static final int blue_toolbar=2131755038;
        public static final int border=2131755039;
        public static final int caution=2131755056;
        public static final int torvavik_b1=2131755057;
        public static final int torvavik_b2=2131755058;
        public static final int torvavik_b3=2131755059;
        public static final int colorAccent=2131755060;
        public static final int green=2131755106;
        public static final int green_positive=2131755107;
        public static final int grey=2131755108;
        public static final int grey05=2131755109;
        public static final int liner_background_color=2131755163;
        public static final int neutral=2131755178;
        public static final int orange3=2131755181;
        public static final int orange4=2131755182;
        public static final int orange5=2131755183;
        public static final int pal1_def1_color1=2131755184;
        public static final int pal1_def1_color1_alpha128=2131755185;
        public static final int pal1_def1_color2=2131755186;
        public static final int pal1_def1_color2_alpha128=2131755187;
        public static final int pal1_def1_color3=2131755188;
        public static final int pal1_def1_color3_alpha128=2131755189;
        public static final int pal1_def1_color4=2131755190;
        public static final int pal1_def1_color4_alpha128=2131755191;
        public static final int pal1_def2_color1=2131755192;
        public static final int pal1_def2_color1_alpha128=2131755193;
        public static final int pal1_def2_color2=2131755194;
        public static final int pal1_def2_color2_alpha128=2131755195;
        public static final int pal1_def2_color3=2131755196;
        public static final int pal1_def2_color3_alpha128=2131755197;
        public static final int pal1_def2_color4=2131755198;
        public static final int pal1_def2_color4_alpha128=2131755199;
        public static final int pal1_def3_color1=2131755200;
        public static final int pal1_def3_color1_alpha128=2131755201;
        public static final int pal1_def3_color2=2131755202;
        public static final int pal1_def3_color2_alpha128=2131755203;
        public static final int pal1_def3_color3=2131755204;
        public static final int pal1_def3_color3_alpha128=2131755205;
        public static final int pal1_def3_color4=2131755206;
        public static final int pal1_def3_color4_alpha128=2131755207;
        public static final int pal2_def1_color1=2131755208;
        public static final int pal2_def1_color1_alpha128=2131755209;
        public static final int pal2_def1_color2=2131755210;
        public static final int pal2_def1_color2_alpha128=2131755211;
        public static final int pal2_def1_color3=2131755212;
        public static final int pal2_def1_color3_alpha128=2131755213;
        public static final int pal2_def1_color4=2131755214;
        public static final int pal2_def1_color4_alpha128=2131755215;
        public static final int pal2_def1_color5=2131755216;
        public static final int pal2_def1_color5_alpha128=2131755217;
        public static final int pal2_def1_color6=2131755218;
        public static final int pal2_def1_color6_alpha128=2131755219;
        public static final int pal2_def2_color1=2131755220;
        public static final int pal2_def2_color1_alpha128=2131755221;
        public static final int pal2_def2_color2=2131755222;
        public static final int pal2_def2_color2_alpha128=2131755223;
        public static final int pal2_def2_color3=2131755224;
        public static final int pal2_def2_color3_alpha128=2131755225;
        public static final int pal2_def2_color4=2131755226;
        public static final int pal2_def2_color4_alpha128=2131755227;
        public static final int pal2_def3_color1=2131755228;
        public static final int pal2_def3_color1_alpha128=2131755229;
        public static final int pal2_def3_color2=2131755230;
        public static final int pal2_def3_color2_alpha128=2131755231;
        public static final int pal2_def3_color3=2131755232;
        public static final int pal2_def3_color3_alpha128=2131755233;
        public static final int pal2_def3_color4=2131755234;
        public static final int pal2_def3_color4_alpha128=2131755235;
        public static final int pal3_def1_color1=2131755236;
        public static final int pal3_def1_color1_alpha128=2131755237;
        public static final int pal3_def1_color2=2131755238;
        public static final int pal3_def1_color2_alpha128=2131755239;
        public static final int pal3_def1_color3=2131755240;
        public static final int pal3_def1_color3_alpha128=2131755241;
        public static final int pal3_def1_color4=2131755242;
        public static final int pal3_def1_color4_alpha128=2131755243;
        public static final int pal3_def1_color5=2131755244;
        public static final int pal3_def1_color5_alpha128=2131755245;
        public static final int pal3_def1_color6=2131755246;
        public static final int pal3_def1_color6_alpha128=2131755247;
        public static final int pal3_def1_color7=2131755248;
        public static final int pal3_def1_color7_alpha128=2131755249;
        public static final int pal3_def2_color1=2131755250;
        public static final int pal3_def2_color1_alpha128=2131755251;
        public static final int pal3_def2_color2=2131755252;
        public static final int pal3_def2_color2_alpha128=2131755253;
        public static final int pal3_def2_color3=2131755254;
        public static final int pal3_def2_color3_alpha128=2131755255;
        public static final int pal3_def2_color4=2131755256;
        public static final int pal3_def2_color4_alpha128=2131755257;
        public static final int pal3_def2_color5=2131755258;
        public static final int pal3_def2_color5_alpha128=2131755259;
        public static final int pal3_def2_color6=2131755260;
        public static final int pal3_def2_color6_alpha128=2131755261;
        public static final int pal3_def2_color7=2131755262;
        public static final int pal3_def2_color7_alpha128=2131755263;
        public static final int preference_header_color_summary_disabled=2131755264;
        public static final int preference_header_color_text_disabled=2131755265;
        public static final int preference_header_color_text_enabled=2131755266;
        public static final int red=2131755275;
        public static final int red_negative=2131755276;
        public static final int red_negative_alpha=2131755277;
        public static final int startColor=2131755284;
        public static final int transparent=2131755289;
        public static final int white1=2131755291;
        public static final int white2=2131755292;
        public static final int white255=2131755293;
        public static final int whitee=2131755294;
        public static final int whiteea=2131755295;
        public static final int whitef1=2131755296;
        public static final int yellow1=2131755297;
        public static final int yellow2=2131755298;
        public color() {
        }
    }
}
