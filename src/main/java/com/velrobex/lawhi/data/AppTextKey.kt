/*
 * Defines the app's interface texts as enum constants. Each entry pairs a lookup key with a
 * built-in Arabic fallback and a flag saying whether an empty value for that key is acceptable;
 * the flag is false unless an entry sets it. The enum declares no methods, so callers read these
 * three properties directly. Entries are grouped by screen or feature, and each key is the
 * constant's name in lower case.
 */
package com.velrobex.lawhi.data

/**
 * مفاتيح نصوص الواجهة: الـ `key` هو مفتاح البحث عن النص، و `default` هو
 * النص الاحتياطي داخل الكود.
 *
 * [allowEmpty]: هل يُقبل أن تكون قيمة النص فارغة.
 */
enum class AppTextKey(val key: String, val default: String, val allowEmpty: Boolean = false) {
    TERM_MUTASHABIH("term_mutashabih", "المتشابهات"),
    TERM_RASM_DABT("term_rasm_dabt", "الرسم والضبط"),
    TERM_RABT_LAFZI("term_rabt_lafzi", "رابط لفظي"),
    TERM_RABT_MANAWI("term_rabt_manawi", "رابط معنوي"),
    /**
     * The two ruling words are among the entries that accept an empty value, unlike the
     * neighbouring term entries, which keep the false default.
     */
    TERM_RULING_THABIT("term_ruling_thabit", "ثابت", allowEmpty = true),
    TERM_RULING_MAHDHUF("term_ruling_mahdhuf", "محذوف", allowEmpty = true),
    TERM_SHARH_NASS("term_sharh_nass", "شرح النص"),
    TERM_SHARH("term_sharh", "الشرح"),
    TERM_MULAHAZA("term_mulahaza", "ملاحظة"),

    // ---- بطاقة التفاصيل ----
    CARD_RULING("card_ruling", "الحكم"),
    /**
     * The stated count and the recorded count below are separate labels, so a card can show both
     * numbers side by side.
     */
    CARD_STATED_COUNT("card_stated_count", "المذكور في المسألة"),
    CARD_RECORDED_COUNT("card_recorded_count", "المسجل فعليًا"),
    CARD_BAYTS_TITLE("card_bayts_title", "الأبيات"),
    CARD_NO_BAYT("card_no_bayt", "لا بيت مرفق"),
    CARD_OPEN_MATN("card_open_matn", "افتح المتن عند الباب"),
    CARD_POSITIONS_TITLE("card_positions_title", "المواضع"),
    CARD_DIFFERENCE("card_difference", "الاختلاف"),
    CARD_CHILDREN_TITLE("card_children_title", "مسائل فرعية"),

    // ---- المتون ----
    MATNS_TITLE("matns_title", "خزانة المتون"),
    /**
     * Subtitles, taglines, notes and notices that accept an empty value are optional wording;
     * titles and buttons keep the false default.
     */
    MATNS_SUBTITLE("matns_subtitle", "المتون بأبوابها وأبياتها ومواضعها", allowEmpty = true),
    MATNS_AUTHOR("matns_author", "الناظم"),
    MATNS_METER_SHORT("matns_meter_short", "بحر"),
    MATNS_METER("matns_meter", "البحر"),
    /**
     * The two unit words are in the Arabic accusative form, so they read correctly only after a
     * number.
     */
    MATNS_BABS_UNIT("matns_babs_unit", "بابًا"),
    MATNS_BAYTS_UNIT("matns_bayts_unit", "بيتًا"),
    MATNS_ENTERED_BAYTS("matns_entered_bayts", "الأبيات المدخلة"),
    MATNS_BABS("matns_babs", "الأبواب"),
    MATNS_INTRO("matns_intro", "المقدمة"),
    MATNS_STATED_COUNT("matns_stated_count", "العدد المذكور"),
    MATNS_BAYT("matns_bayt", "البيت"),
    /**
     * This labels a bayt's number in its source, which is separate from the plain bayt label just
     * above.
     */
    MATNS_SOURCE_BAYT_LABEL("matns_source_bayt_label", "رقمه في المصدر"),

    // ---- حقيبة السورة ----
    BAG_TITLE("bag_title", "حقيبة السورة"),
    BAG_SUBTITLE("bag_subtitle", "كل ما أُدخل لهذه السورة من المتشابهات والرسم والضبط", allowEmpty = true),

    // ---- مفتاح ألوان المصحف ----
    MUSHAF_LEGEND_COMMON("mushaf_legend_common", "مشترك"),
    MUSHAF_LEGEND_DIFFERENCE("mushaf_legend_difference", "اختلاف"),
    MUSHAF_LEGEND_RASM("mushaf_legend_rasm", "رسم وضبط"),

    // ---- الفهرس ----
    INDEX_TITLE("index_title", "الفهرس"),
    INDEX_TAB_SURAHS("index_tab_surahs", "السور"),
    INDEX_TAB_JUZ("index_tab_juz", "الأجزاء"),
    INDEX_AYAH_COUNT("index_ayah_count", "آياتها"),

    // ---- البحث الموحّد ----
    SEARCH_TITLE("search_title", "البحث الموحّد"),
    /**
     * The hint names five kinds of search target, and each matches one of the five SEARCH_KIND_
     * labels that follow; changing one list without the other makes the hint disagree with the
     * results.
     */
    SEARCH_HINT("search_hint", "آية، بيت، شرح، اسم سورة، أو كلمة ثمن"),
    SEARCH_KIND_QURAN("search_kind_quran", "القرآن"),
    SEARCH_KIND_BAYT("search_kind_bayt", "بيت"),
    SEARCH_KIND_SHARH("search_kind_sharh", "شرح"),
    /**
     * Several entries share the default word for surah, and the same is true for thumn and for
     * mushaf, but each has its own key. Each can therefore be reworded on its own without
     * affecting the others.
     */
    SEARCH_KIND_SURAH("search_kind_surah", "سورة"),
    SEARCH_KIND_THUMN("search_kind_thumn", "ثمن"),

    // ---- التنقل ----
    NAV_READER("nav_reader", "المصحف"),
    NAV_MATNS("nav_matns", "المتون"),
    NAV_BAG("nav_bag", "الحقيبة"),
    NAV_SEARCH("nav_search", "البحث"),
    NAV_ABOUT("nav_about", "حول"),

    // ---- حول ----
    ABOUT_APP_NAME("about_app_name", "لوحي"),
    ABOUT_TAGLINE("about_tagline", "مرشد المتشابهات والرسم والضبط", allowEmpty = true),
    ABOUT("about", "لوحي يعين الطالب على مراجعة المتشابهات والرسم والضبط من خلال المتون."),
    ABOUT_CONTACT_TITLE("about_contact_title", "التواصل"),
    /**
     * Both contact fields accept an empty value, unlike most labels here.
     */
    CONTACT_PHONE("contact_phone", "+000-000-000-000", allowEmpty = true),
    CONTACT_EMAIL("contact_email", "contact@app.example", allowEmpty = true),
    ABOUT_BUNDLE_TITLE("about_bundle_title", "حزمة المحتوى"),
    ABOUT_RELEASE_WORD("about_release_word", "الإصدار"),
    ABOUT_DEMO_BUNDLE("about_demo_bundle", "حزمة عرض تجريبيّة"),
    /**
     * Only one of the complete and incomplete messages is meant to describe the device at a time.
     * Both accept an empty value.
     */
    ABOUT_COMPLETE("about_complete", "المصحف كاملٌ على هذا الجهاز.", allowEmpty = true),
    /**
     * The default quotes the wording of ABOUT_SYNC inside guillemets, so rewording that button
     * leaves this instruction naming a label that no longer exists.
     */
    ABOUT_INCOMPLETE(
        "about_incomplete",
        "المصحف غير كامل؛ اضغط «مزامنة المحتوى» لجلب آخر إصدار.",
        allowEmpty = true,
    ),
    ABOUT_SYNC("about_sync", "مزامنة المحتوى"),
    ABOUT_ACCOUNT_TITLE("about_account_title", "الحساب الخفيف"),
    ABOUT_GREETING("about_greeting", "مرحبًا"),
    ABOUT_ACCOUNT_NOTE(
        "about_account_note",
        "الحساب يضبط المزامنة اللاحقة فقط، ولا يمحو ما سبق تنزيله عند انقطاع الجهاز.",
        allowEmpty = true,
    ),
    ABOUT_LOGOUT("about_logout", "تسجيل الخروج"),
    ABOUT_LOGOUT_NOTE(
        "about_logout_note",
        "الخروج يمسح بيانات الحساب المحلية ولا يمسح حزمة المحتوى العامة.",
        allowEmpty = true,
    ),

    // ---- عارض المصحف ----
    READER_TITLE_FALLBACK("reader_title_fallback", "المصحف"),
    /**
     * This is a single connecting word, not a full phrase, so it reads correctly only between two
     * values.
     */
    READER_OF_WORD("reader_of_word", "من"),
    READER_JUZ_WORD("reader_juz_word", "الجزء"),
    READER_ZOOM("reader_zoom", "التقريب"),
    READER_GO("reader_go", "انتقل"),
    READER_PAGE_NOT_READY("reader_page_not_ready", "لم يُخطط لهذه الصفحة بعد"),
    /**
     * This notice accepts an empty value, so it can be set to show nothing.
     */
    READER_DEMO_NOTICE(
        "reader_demo_notice",
        "حزمة عرض تقنية: النص التجريبي ليس مادة للنشر",
        allowEmpty = true,
    ),
    GODIALOG_TITLE("godialog_title", "الانتقال في المصحف"),
    GODIALOG_MODE_PAGE("godialog_mode_page", "صفحة"),
    GODIALOG_MODE_SURAH("godialog_mode_surah", "سورة"),
    GODIALOG_MODE_JUZ("godialog_mode_juz", "جزء"),
    GODIALOG_MODE_HIZB("godialog_mode_hizb", "حزب"),
    GODIALOG_MODE_THUMN("godialog_mode_thumn", "ثمن"),
    GODIALOG_PICK_SURAH("godialog_pick_surah", "اختر السورة"),
    GODIALOG_AYAH_NUMBER("godialog_ayah_number", "رقم الآية"),
    GODIALOG_CUE_WORD("godialog_cue_word", "الكلمة الدالة"),
    GODIALOG_NUMBER("godialog_number", "الرقم"),
    INDEX_CLOSE("index_close", "إغلاق الفهرس"),
    INDEX_GO_BY_NUMBER("index_go_by_number", "الانتقال بالرقم"),
    SEARCH_OPEN_SURAH("search_open_surah", "الانتقال إلى أول السورة"),

    // ---- onboarding ----
    ONBOARDING_TITLE("onboarding_title", "أهلًا بك في لوحي"),
    ONBOARDING_SUBTITLE(
        "onboarding_subtitle",
        "اكتب اسمًا فقط. يُنشأ ملف محلي ويمكنك استعمال الحزمة الموجودة دون اتصال.",
        allowEmpty = true,
    ),
    ONBOARDING_NAME_LABEL("onboarding_name_label", "اسم العرض"),
    ONBOARDING_START("onboarding_start", "ابدأ"),
    ONBOARDING_PRIVACY(
        "onboarding_privacy",
        "لا بريد، لا هاتف، ولا تتبّع للقراءة.",
        allowEmpty = true,
    ),

    // ---- رسائل الإشعارات ----
    NOTICE_AYAH_NOT_IN_LAYOUT("notice_ayah_not_in_layout", "الآية غير موجودة في تخطيط الصفحات الحالي"),
    NOTICE_TARGET_NOT_FOUND("notice_target_not_found", "لم يُعثر على الموضع في الحزمة الحالية"),
    NOTICE_SYNC_UPDATED("notice_sync_updated", "تم اعتماد إصدار المحتوى"),
    /**
     * The default ends with the word for release and has no number after it. It reads as complete
     * only when a value is appended after it.
     */
    NOTICE_SYNC_CURRENT("notice_sync_current", "المحتوى محدّث: الإصدار"),
    /**
     * The wording matches the rule stated in ABOUT_LOGOUT_NOTE, that logging out keeps the content
     * bundle. The two texts should be changed together.
     */
    NOTICE_LOGGED_OUT("notice_logged_out", "تم الخروج؛ بقيت حزمة المصحف على الجهاز"),
    NOTICE_SYNC_FAILED("notice_sync_failed", "فشلت المزامنة"),
    NOTICE_PROFILE_FIRST("notice_profile_first", "أنشئ الملف المحلي أولًا"),

    // ---- عام ----
    COMMON_SURAH_WORD("common_surah_word", "سورة"),
    COMMON_AYAH_WORD("common_ayah_word", "الآية"),
    COMMON_PAGE_WORD("common_page_word", "صفحة"),
    COMMON_THUMN_WORD("common_thumn_word", "الثمن"),
    COMMON_HIZB_WORD("common_hizb_word", "الحزب"),
    COMMON_UNTITLED_ISSUE("common_untitled_issue", "مسألة"),
    COMMON_BACK("common_back", "رجوع"),
    COMMON_CANCEL("common_cancel", "إلغاء"),
    COMMON_OK("common_ok", "حسنًا"),
}
