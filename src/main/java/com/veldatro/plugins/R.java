package com.veldatro.plugins;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int rg_push_large_icon = 2131100005;
        public static final int rg_push_small_icon = 2131100007;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_settings_popup_message = 2131558455;
        public static final int app_settings_popup_title = 2131558456;
        public static final int build_piracy_popup_msg = 2131558457;
        public static final int education_popup_message = 2131558505;
        public static final int education_popup_title = 2131558506;
        public static final int rg_app_settings = 2131558541;
        public static final int rg_cancel = 2131558542;
        public static final int rg_not_now = 2131558543;
        public static final int rg_perm_desc_access_location = 2131558544;
        public static final int rg_perm_desc_bluetooth = 2131558545;
        public static final int rg_perm_desc_camera = 2131558546;
        public static final int rg_perm_desc_get_accounts = 2131558547;
        public static final int rg_perm_desc_read_phone_state = 2131558548;
        public static final int rg_perm_desc_record_audio = 2131558549;
        public static final int rg_perm_desc_write_external_storage = 2131558550;
        public static final int rg_perm_name_access_location = 2131558551;
        public static final int rg_perm_name_bluetooth = 2131558552;
        public static final int rg_perm_name_camera = 2131558553;
        public static final int rg_perm_name_get_accounts = 2131558554;
        public static final int rg_perm_name_read_phone_state = 2131558555;
        public static final int rg_perm_name_record_audio = 2131558556;
        public static final int rg_perm_name_write_external_storage = 2131558557;
        public static final int rg_proceed = 2131558558;
        public static final int rg_quit = 2131558559;
        public static final int rg_retry = 2131558560;

        private string() {
        }
    }
    
    public static final class xml{
    	public static final int provider_paths = 2131755008;
    	
    	private xml() {
    	}
    }
}
