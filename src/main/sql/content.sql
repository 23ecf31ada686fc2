-- Demo content bundle: schema and data read by ContentRepository. Ayah text_search = searchKey(text_display).
CREATE TABLE metadata(key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE app_text(key TEXT PRIMARY KEY, body_ar TEXT);
CREATE TABLE surah(id INTEGER PRIMARY KEY, name_ar TEXT NOT NULL, ayah_count INTEGER NOT NULL);
CREATE TABLE surah_alias(surah_id INTEGER NOT NULL REFERENCES surah(id), alias TEXT NOT NULL);
CREATE TABLE ayah(id INTEGER PRIMARY KEY, surah_id INTEGER NOT NULL REFERENCES surah(id), number INTEGER NOT NULL,
  text_display TEXT NOT NULL, text_search TEXT NOT NULL, juz INTEGER, UNIQUE(surah_id, number));
CREATE TABLE page(number INTEGER PRIMARY KEY, note TEXT);
CREATE TABLE mushaf_line(page_number INTEGER NOT NULL REFERENCES page(number), line_number INTEGER NOT NULL,
  line_type TEXT NOT NULL, surah_id INTEGER NOT NULL REFERENCES surah(id),
  start_ayah_id INTEGER, start_word INTEGER, end_ayah_id INTEGER, end_word INTEGER, PRIMARY KEY(page_number, line_number));
CREATE TABLE thumn(id INTEGER PRIMARY KEY, hizb INTEGER NOT NULL, thumn INTEGER NOT NULL,
  start_surah INTEGER NOT NULL, start_ayah INTEGER NOT NULL, cue_word TEXT NOT NULL);
CREATE TABLE link_group(id INTEGER PRIMARY KEY, link_type TEXT NOT NULL, title_ar TEXT, keyword_ar TEXT,
  stated_count INTEGER, parent_id INTEGER REFERENCES link_group(id), ord INTEGER NOT NULL DEFAULT 0);
CREATE TABLE verse_link(group_id INTEGER NOT NULL REFERENCES link_group(id), ayah_id INTEGER NOT NULL REFERENCES ayah(id),
  start_word INTEGER, end_word INTEGER, diff_start_word INTEGER, diff_end_word INTEGER, ruling TEXT, note_ar TEXT);
CREATE TABLE matn(id INTEGER PRIMARY KEY, title_ar TEXT NOT NULL, author_ar TEXT, author_note_ar TEXT, meter_ar TEXT,
  intro_ar TEXT, expected_bayt_count INTEGER);
CREATE TABLE bab(id INTEGER PRIMARY KEY, matn_id INTEGER NOT NULL REFERENCES matn(id), parent_id INTEGER REFERENCES bab(id),
  depth INTEGER NOT NULL, path TEXT NOT NULL, ord INTEGER NOT NULL, title_ar TEXT NOT NULL, category TEXT, stated_count INTEGER);
CREATE TABLE bayt(id INTEGER PRIMARY KEY, bab_id INTEGER NOT NULL REFERENCES bab(id), number_in_matn INTEGER,
  ord INTEGER NOT NULL, text_ar TEXT NOT NULL, keyword_ar TEXT);
CREATE TABLE link_group_bayt(group_id INTEGER NOT NULL REFERENCES link_group(id), bayt_id INTEGER NOT NULL REFERENCES bayt(id),
  ord INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(group_id, bayt_id));
CREATE TABLE sharh(id INTEGER PRIMARY KEY, group_id INTEGER REFERENCES link_group(id), bayt_id INTEGER REFERENCES bayt(id),
  kind TEXT NOT NULL, body_ar TEXT NOT NULL, author_ar TEXT);

INSERT INTO metadata VALUES
('release_version','1'),
('fixture','debug');
INSERT INTO app_text VALUES
('about','لوحي يعين الطالب على مراجعة المتشابهات والرسم والضبط. هذه حزمة تجريبية صغيرة.'),
('nav_about',' ');
INSERT INTO surah VALUES
(1,'الفاتحة',7),
(113,'الفلق',5),
(114,'الناس',6);
INSERT INTO surah_alias VALUES
(1,'أم الكتاب'),
(1,'السبع المثاني'),
(113,'المعوذة الأولى'),
(114,'المعوذة الثانية');
INSERT INTO ayah VALUES
(1,1,1,'الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ','لحمد لله رب لعلمين',1),
(2,1,2,'الرَّحْمَٰنِ الرَّحِيمِ','لرحمن لرحيم',1),
(3,1,3,'مَٰلِكِ يَوْمِ الدِّينِ','ملك يوم لدين',1),
(4,1,4,'إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ','يك نعبد ويك نستعين',1),
(5,1,5,'اهْدِنَا الصِّرَٰطَ الْمُسْتَقِيمَ','هدن لصرط لمستقيم',1),
(6,1,6,'صِرَٰطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ','صرط لذين نعمت عليهم',1),
(7,1,7,'غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ','غير لمغضوب عليهم ول لضلين',1),
(8,113,1,'قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ','قل عوذ برب لفلق',30),
(9,113,2,'مِن شَرِّ مَا خَلَقَ','من شر م خلق',30),
(10,113,3,'وَمِن شَرِّ غَاسِقٍ إِذَا وَقَبَ','ومن شر غسق ذ وقب',30),
(11,113,4,'وَمِن شَرِّ النَّفَّاثَاتِ فِي الْعُقَدِ','ومن شر لنفثت في لعقد',30),
(12,113,5,'وَمِن شَرِّ حَاسِدٍ إِذَا حَسَدَ','ومن شر حسد ذ حسد',30),
(13,114,1,'قُلْ أَعُوذُ بِرَبِّ النَّاسِ','قل عوذ برب لنس',30),
(14,114,2,'مَلِكِ النَّاسِ','ملك لنس',30),
(15,114,3,'إِلَٰهِ النَّاسِ','له لنس',30),
(16,114,4,'مِن شَرِّ الْوَسْوَاسِ الْخَنَّاسِ','من شر لوسوس لخنس',30),
(17,114,5,'الَّذِي يُوَسْوِسُ فِي صُدُورِ النَّاسِ','لذي يوسوس في صدور لنس',30),
(18,114,6,'مِنَ الْجِنَّةِ وَالنَّاسِ','من لجنه ولنس',30);
INSERT INTO page VALUES
(1,NULL),
(2,'لم تُجهَّز بعد'),
(3,NULL),
(4,NULL);
-- Page 2 is left without lines.
INSERT INTO mushaf_line VALUES
(1,1,'surah_title',1,NULL,NULL,NULL,NULL),
(1,2,'basmala',1,NULL,NULL,NULL,NULL),
(1,3,'ayah',1,1,0,2,1),
(1,4,'ayah',1,3,0,4,3),
(1,5,'ayah',1,5,0,6,3),
(1,6,'ayah',1,7,0,7,4),
(3,1,'surah_title',113,NULL,NULL,NULL,NULL),
(3,2,'basmala',113,NULL,NULL,NULL,NULL),
(3,3,'ayah',113,8,0,9,3),
(3,4,'ayah',113,10,0,10,4),
(3,5,'ayah',113,11,0,11,4),
(3,6,'ayah',113,12,0,12,4),
(4,1,'surah_title',114,NULL,NULL,NULL,NULL),
(4,2,'basmala',114,NULL,NULL,NULL,NULL),
(4,3,'ayah',114,13,0,14,1),
(4,4,'ayah',114,15,0,16,3),
(4,5,'ayah',114,17,0,17,4),
(4,6,'ayah',114,18,0,18,2);
INSERT INTO thumn VALUES
(1,1,1,1,1,'الحمد لله رب العالمين'),
(2,60,7,113,1,'قل أعوذ برب الفلق'),
(3,60,8,114,1,'قل أعوذ برب الناس');
INSERT INTO link_group VALUES
(1,'mutashabih','قُلْ أَعُوذُ بِرَبِّ','قل أعوذ برب',2,NULL,1),
(2,'mutashabih','مِن شَرِّ','من شر',5,NULL,2),
(3,'mutashabih','وَمِن شَرِّ بالواو','ومن شر',3,2,1),
(4,'rasm_dabt','مَٰلِكِ ومَلِكِ','ملك',2,NULL,1),
(5,'rasm_dabt','الصِّرَٰطَ','صراط',NULL,NULL,2);
INSERT INTO verse_link VALUES
(1,8,0,2,3,3,NULL,'خُتمت بالفلق'),
(1,13,0,2,3,3,NULL,'خُتمت بالناس'),
(2,9,0,1,NULL,NULL,NULL,NULL),
(2,16,0,1,NULL,NULL,NULL,NULL),
(3,10,0,1,NULL,NULL,NULL,NULL),
(3,11,0,1,NULL,NULL,NULL,NULL),
(3,12,0,1,NULL,NULL,NULL,NULL),
(4,3,0,0,NULL,NULL,'mahdhuf',NULL),
(4,14,0,0,NULL,NULL,NULL,'بلا ألف في الرسم والقراءة'),
(5,5,1,1,NULL,NULL,'mahdhuf',NULL),
(5,6,0,0,NULL,NULL,'mahdhuf',NULL);
INSERT INTO matn VALUES
(1,'نظم المتشابه (نموذج)','ناظم تجريبي','نص للعرض فقط','الرجز','أبيات تجريبية تجمع متشابه المعوذتين.',4),
(2,'نظم الرسم (نموذج)','ناظم تجريبي',NULL,'الرجز','أبيات تجريبية في حذف الألف.',2);
INSERT INTO bab VALUES
(1,1,NULL,0,'1',1,'باب المعوذتين','mutashabih',NULL),
(2,1,1,1,'1.1',1,'فصل قل أعوذ','mutashabih',2),
(3,1,1,1,'1.2',2,'فصل من شر','mutashabih',5),
(4,2,NULL,0,'1',1,'باب حذف الألف','rasm_dabt',2);
INSERT INTO bayt VALUES
(1,2,1,1,'قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ افْتَتِحْ ... وَمِثْلُهُ النَّاسِ بِهِ الْخَتْمُ اتَّضَحْ','قل أعوذ برب'),
(2,3,2,1,'مِنْ شَرِّ مَا خَلَقَ ثُمَّ الْوَسْوَاسِ ... بِغَيْرِ وَاوٍ فِي الْفَلَقِ وَالنَّاسِ','من شر'),
(3,3,3,2,'وَالْوَاوُ فِي ثَلَاثَةٍ قَدْ نُسِقَا ... مِنْ بَعْدِ مَا خَلَقَ حَتَّى حَسَدَا','ومن شر'),
(4,4,1,1,'وَمَٰلِكِ الدِّينِ بِحَذْفٍ رُسِمَا ... وَمَلِكِ النَّاسِ بِلَا مَدٍّ سَمَا','ملك'),
(5,4,2,2,'وَاحْذِفْ مِنَ الصِّرَاطِ أَلْفًا حَيْثُمَا ... جَاءَ بِأُمِّ الْقُرْآنِ فَاعْلَمَا','صراط');
INSERT INTO link_group_bayt VALUES
(1,1,1),
(2,2,1),
(3,3,1),
(4,4,1),
(5,5,1);
INSERT INTO sharh VALUES
(1,1,NULL,'sharh','تبدأ السورتان بقل أعوذ برب، وتختم الأولى بالفلق والثانية بالناس.','شارح تجريبي'),
(2,1,1,'sharh_nass','يقول الناظم: افتتح الفلق بقل أعوذ برب، ومثلها الناس.','شارح تجريبي'),
(3,2,NULL,'sharh','من شر بلا واو في موضعين: أول الفلق والوسواس في الناس.',NULL),
(4,4,NULL,'mulahaza','مالك في الفاتحة رسمت بلا ألف، وملك في الناس كذلك.',NULL);
