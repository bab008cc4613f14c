-- The bundled database TheLearningLounge.sqlite, with the plainest sample content.
-- Build: sqlite3 target/assets/TheLearningLounge.sqlite < src/main/sql/TheLearningLounge.sql
--
-- Conventions the app code relies on:
--  * Media columns (ZAUDIOCODE, ZFULLTEXTCODE, ZIMAGECODE, ZIMAGEFILE) hold the string 'NULL'
--    when there is no media: the code compares them with "NULL".
--  * Images are "Images/" + ZIMAGEFILE and audio is "Audio/" + ZAUDIOCODE, both read from the
--    expansion zip; level icons are the assets "Icon/" + ZTHUMB_IMG.
--  * ZQUESTIONTYPE is "<digits> <Label>", unique among a unit's five quiz tables; a type
--    containing "Listening" turns on the audio player.
--  * ZQUESTIONNO is 1..35 and unique within a quiz (answers are kept under "Question_no_<n>").

PRAGMA user_version = 1;

BEGIN TRANSACTION;

-- Android's SQLiteDatabase keeps the locale here.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Levels. 'Whole App Unlock' holds the bundle SKUs and is left out of the level lists.
CREATE TABLE ZCATEGORYLIST (
    ZCID INTEGER,
    ZNAME TEXT NOT NULL,
    ZTHUMB_IMG TEXT
);

-- Units and the products sold. ZSKU 'free' marks a free unit; ZSUBLEVELNAME '' shows
-- "Unit <ZUNITNO>" above ZUNITNAME, otherwise ZUNITNAME above ZSUBLEVELNAME.
CREATE TABLE ZUNITLIST (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZSEQNO INTEGER,
    ZUNITNAME TEXT,
    ZSUBLEVELNAME TEXT NOT NULL DEFAULT '',
    ZSKU TEXT NOT NULL,
    ZPRICE TEXT,
    ZISFREE INTEGER
);

CREATE TABLE ZGRAMMEREXPLANATIONLIST (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZPAGENO INTEGER,
    ZTITLESTR TEXT,
    ZCONTENTSTR TEXT
);

CREATE TABLE ZFULLTEXTLIST (
    ZFULLTEXTCODE TEXT,
    ZFULLTEXT TEXT
);

-- The user's best score per level, unit ("Unit <n>") and lesson type (= ZQUESTIONTYPE).
CREATE TABLE ZSCORELIST (
    Z_PK INTEGER PRIMARY KEY,
    ZLEVELNAME TEXT,
    ZUNITNAME TEXT,
    ZUNITNO INTEGER,
    ZLESSONTYPE TEXT,
    ZSCOREVALUE REAL,
    ZCORRECTANSNUM INTEGER,
    ZWRONGANSNUM INTEGER,
    ZTIMESTAMP TEXT
);

-- The five quiz tables share their first columns.
CREATE TABLE ZMULTIPLECHOICELIST (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZISACTIVE TEXT DEFAULT 'yes',
    ZQUESTIONTYPE TEXT,
    ZQUESTIONTYPENO INTEGER,
    ZQUESTIONNO INTEGER,
    ZTITLETEXT TEXT,
    ZTAGTEXT TEXT DEFAULT '',
    ZQUESTIONTEXT TEXT DEFAULT '',
    ZREVIEWTEXT TEXT DEFAULT '',
    ZUNITTYPE TEXT DEFAULT '',
    ZQUIZWEIGHTING INTEGER DEFAULT 1,
    ZTIMELIMIT INTEGER DEFAULT 0,
    ZAUDIOCODE TEXT DEFAULT 'NULL',
    ZFULLTEXTCODE TEXT DEFAULT 'NULL',
    ZIMAGECODE TEXT DEFAULT 'NULL',
    ZIMAGEFILE TEXT DEFAULT 'NULL',
    ZCORRECTCHOICE TEXT,
    ZWRONGCHOICE1 TEXT DEFAULT '',
    ZWRONGCHOICE2 TEXT DEFAULT '',
    ZWRONGCHOICE3 TEXT DEFAULT '',
    ZWRONGCHOICE4 TEXT DEFAULT '',
    ZNOOFWRONG INTEGER
);

-- ZQUESTIONTEXT holds the gap as the token xxx; ZRIGHTWORDALT is '' when there is no
-- alternative answer.
CREATE TABLE ZGAPFILLLIST (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZISACTIVE TEXT DEFAULT 'yes',
    ZQUESTIONTYPE TEXT,
    ZQUESTIONTYPENO INTEGER,
    ZQUESTIONNO INTEGER,
    ZTITLETEXT TEXT,
    ZTAGTEXT TEXT DEFAULT '',
    ZQUESTIONTEXT TEXT DEFAULT '',
    ZREVIEWTEXT TEXT DEFAULT '',
    ZUNITTYPE TEXT DEFAULT '',
    ZQUIZWEIGHTING INTEGER DEFAULT 1,
    ZTIMELIMIT INTEGER DEFAULT 0,
    ZAUDIOCODE TEXT DEFAULT 'NULL',
    ZFULLTEXTCODE TEXT DEFAULT 'NULL',
    ZIMAGECODE TEXT DEFAULT 'NULL',
    ZIMAGEFILE TEXT DEFAULT 'NULL',
    ZRIGHTWORD TEXT,
    ZRIGHTWORDALT TEXT NOT NULL DEFAULT ''
);

-- The placement test on the home screen: gap-fill questions, read whole.
CREATE TABLE ZLEVELTEST (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZISACTIVE TEXT DEFAULT 'yes',
    ZQUESTIONTYPE TEXT,
    ZQUESTIONTYPENO INTEGER,
    ZQUESTIONNO INTEGER,
    ZTITLETEXT TEXT,
    ZTAGTEXT TEXT DEFAULT '',
    ZQUESTIONTEXT TEXT DEFAULT '',
    ZREVIEWTEXT TEXT DEFAULT '',
    ZUNITTYPE TEXT DEFAULT '',
    ZQUIZWEIGHTING INTEGER DEFAULT 1,
    ZTIMELIMIT INTEGER DEFAULT 0,
    ZAUDIOCODE TEXT DEFAULT 'NULL',
    ZFULLTEXTCODE TEXT DEFAULT 'NULL',
    ZIMAGECODE TEXT DEFAULT 'NULL',
    ZIMAGEFILE TEXT DEFAULT 'NULL',
    ZRIGHTWORD TEXT,
    ZRIGHTWORDALT TEXT NOT NULL DEFAULT ''
);

-- ZQUESTIONTEXT is the right sentence, its words separated by single spaces.
CREATE TABLE ZREORDERINGLIST (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZISACTIVE TEXT DEFAULT 'yes',
    ZQUESTIONTYPE TEXT,
    ZQUESTIONTYPENO INTEGER,
    ZQUESTIONNO INTEGER,
    ZTITLETEXT TEXT,
    ZTAGTEXT TEXT DEFAULT '',
    ZQUESTIONTEXT TEXT DEFAULT '',
    ZREVIEWTEXT TEXT DEFAULT '',
    ZUNITTYPE TEXT DEFAULT '',
    ZQUIZWEIGHTING INTEGER DEFAULT 1,
    ZTIMELIMIT INTEGER DEFAULT 0,
    ZAUDIOCODE TEXT DEFAULT 'NULL',
    ZFULLTEXTCODE TEXT DEFAULT 'NULL',
    ZIMAGECODE TEXT DEFAULT 'NULL',
    ZIMAGEFILE TEXT DEFAULT 'NULL'
);

-- ZWRONGWORD1 is the wrong word of ZQUESTIONTEXT, the one to tap (a word of its own: only
-- '.', '?' and ',' are split off); ZWRONGWORD2 is its correction.
CREATE TABLE ZEDITINGLIST (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZISACTIVE TEXT DEFAULT 'yes',
    ZQUESTIONTYPE TEXT,
    ZQUESTIONTYPENO INTEGER,
    ZQUESTIONNO INTEGER,
    ZTITLETEXT TEXT,
    ZTAGTEXT TEXT DEFAULT '',
    ZQUESTIONTEXT TEXT DEFAULT '',
    ZREVIEWTEXT TEXT DEFAULT '',
    ZUNITTYPE TEXT DEFAULT '',
    ZQUIZWEIGHTING INTEGER DEFAULT 1,
    ZTIMELIMIT INTEGER DEFAULT 0,
    ZAUDIOCODE TEXT DEFAULT 'NULL',
    ZFULLTEXTCODE TEXT DEFAULT 'NULL',
    ZIMAGECODE TEXT DEFAULT 'NULL',
    ZIMAGEFILE TEXT DEFAULT 'NULL',
    ZWRONGWORD1 TEXT,
    ZWRONGWORD2 TEXT
);

-- One row per pair, shown as plain text; the quiz's title and HTML come from its second row.
CREATE TABLE ZMATCHING (
    ZLEVELNAME TEXT,
    ZUNITNO INTEGER,
    ZISACTIVE TEXT DEFAULT 'yes',
    ZQUESTIONTYPE TEXT,
    ZQUESTIONTYPENO INTEGER,
    ZQUESTIONNO INTEGER,
    ZTITLETEXT TEXT,
    ZTAGTEXT TEXT DEFAULT '',
    ZQUESTIONTEXT TEXT DEFAULT '',
    ZREVIEWTEXT TEXT DEFAULT '',
    ZUNITTYPE TEXT DEFAULT '',
    ZQUIZWEIGHTING INTEGER DEFAULT 1,
    ZTIMELIMIT INTEGER DEFAULT 0,
    ZAUDIOCODE TEXT DEFAULT 'NULL',
    ZFULLTEXTCODE TEXT DEFAULT 'NULL',
    ZIMAGECODE TEXT DEFAULT 'NULL',
    ZIMAGEFILE TEXT DEFAULT 'NULL',
    ZLEFTCOLUMN TEXT,
    ZRIGHTCOLUMN TEXT
);


-- Levels

INSERT INTO ZCATEGORYLIST (ZCID, ZNAME, ZTHUMB_IMG) VALUES
    (0, 'Whole App Unlock', 'whole_app_unlock.png'),
    (1, 'Beginner', 'beginner.png'),
    (2, 'Elementary', 'elementary.png');


-- Units and products

INSERT INTO ZUNITLIST (ZLEVELNAME, ZUNITNO, ZSEQNO, ZUNITNAME, ZSUBLEVELNAME, ZSKU, ZPRICE, ZISFREE) VALUES
    ('Whole App Unlock', 0, 1, 'Purchase Whole App', '', 'com.englishlearninglounge.wholeapp', '$19.99', 0),
    ('Whole App Unlock', 0, 2, 'All Exams', 'FCE, CAE, CPE, IELTS and TOEFL', 'com.englishlearninglounge.allexam', '$9.99', 0),
    ('Whole App Unlock', 0, 3, 'All Lower Levels', 'First Words, Beginner and Elementary', 'com.englishlearninglounge.alllowerlevel', '$7.99', 0),
    ('Whole App Unlock', 0, 4, 'Intermediate Levels', 'Pre-Intermediate and Intermediate', 'com.englishlearninglounge.intermediate', '$7.99', 0),
    ('Whole App Unlock', 0, 5, 'Advanced Levels', 'Upper-Intermediate and Advanced', 'com.englishlearninglounge.advanced', '$7.99', 0),
    ('Whole App Unlock', 0, 6, 'Remove Ads', 'No more adverts', 'com.englishlearninglounge.removeads', '$1.99', 0),

    ('Beginner', 1, 1, 'The verb to be', '', 'free', '', 1),
    ('Beginner', 2, 2, 'Articles', '', 'com.englishlearninglounge.beginnerunit2', '$0.99', 0),
    ('Beginner', 0, 3, 'Beginner Pack', 'All Beginner units', 'com.englishlearninglounge.beginnerexpansionpack', '$2.99', 0),

    ('Elementary', 1, 1, 'Present simple', '', 'free', '', 1),
    ('Elementary', 2, 2, 'Past simple', '', 'com.englishlearninglounge.elementaryunit2', '$0.99', 0),
    ('Elementary', 0, 3, 'Elementary Pack', 'All Elementary units', 'com.englishlearninglounge.elementaryexpansionpack', '$2.99', 0);


-- Grammar pages

INSERT INTO ZGRAMMEREXPLANATIONLIST (ZLEVELNAME, ZUNITNO, ZPAGENO, ZTITLESTR, ZCONTENTSTR) VALUES
    ('Beginner', 1, 1, 'The verb to be',
     '<h3>The verb to be</h3><p>I <b>am</b>, you <b>are</b>, he / she / it <b>is</b>, we / they <b>are</b>.</p><p>Tom <b>is</b> a student.</p>'),
    ('Elementary', 1, 1, 'Present simple',
     '<h3>Present simple</h3><p>He / she / it adds <b>-s</b>: she <b>lives</b>, he <b>works</b>.</p>');


-- Reading texts (opened from a question whose ZFULLTEXTCODE names them)

INSERT INTO ZFULLTEXTLIST (ZFULLTEXTCODE, ZFULLTEXT) VALUES
    ('B1_READ', '<p>Tom is a student. He is ten years old. His sister Anna is a teacher.</p>');


-- Beginner unit 1 (free): one quiz of each type, a reading text, an image and a listening quiz

INSERT INTO ZMULTIPLECHOICELIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZAUDIOCODE, ZFULLTEXTCODE, ZIMAGEFILE,
        ZCORRECTCHOICE, ZWRONGCHOICE1, ZWRONGCHOICE2, ZNOOFWRONG) VALUES
    ('Beginner', 1, '1 Grammar', 1, 1, 'Choose the right answer', '<p>Read the text, then choose the right answer.</p>',
     'Tom ___ a student.', 'Tom is a student: he is.', 'NULL', 'B1_READ', 'NULL',
     'is', 'am', 'are', 2),
    ('Beginner', 1, '1 Grammar', 1, 2, 'Choose the right answer', '<p>Look at the picture, then choose the right answer.</p>',
     'What colour is the square?', 'The square is red.', 'NULL', 'NULL', 'sample.png',
     'red', 'blue', 'green', 2),
    ('Beginner', 1, '2 Listening', 2, 1, 'Listen and choose', '<p>Listen, then choose the right answer.</p>',
     'How many sounds do you hear?', 'You hear one sound.', 'sample.wav', 'NULL', 'NULL',
     'one', 'two', 'three', 2),
    ('Beginner', 1, '2 Listening', 2, 2, 'Listen and choose', '<p>Listen, then choose the right answer.</p>',
     'Is the sound long or short?', 'The sound is short.', 'sample.wav', 'NULL', 'NULL',
     'short', 'long', '', 1);

INSERT INTO ZMATCHING (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZREVIEWTEXT, ZLEFTCOLUMN, ZRIGHTCOLUMN) VALUES
    ('Beginner', 1, '3 Vocabulary', 3, 1, 'Match the opposites', '<p>Match each word with its opposite.</p>',
     'hot - cold', 'hot', 'cold'),
    ('Beginner', 1, '3 Vocabulary', 3, 2, 'Match the opposites', '<p>Match each word with its opposite.</p>',
     'big - small', 'big', 'small'),
    ('Beginner', 1, '3 Vocabulary', 3, 3, 'Match the opposites', '<p>Match each word with its opposite.</p>',
     'old - young', 'old', 'young');

INSERT INTO ZGAPFILLLIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZRIGHTWORD, ZRIGHTWORDALT) VALUES
    ('Beginner', 1, '4 Gap Fill', 4, 1, 'Write the missing word', '<p>Write the missing word.</p>',
     'She xxx a teacher.', 'She is a teacher.', 'is', ''),
    ('Beginner', 1, '4 Gap Fill', 4, 2, 'Write the missing word', '<p>Write the missing word.</p>',
     'They xxx at home.', 'They are at home (or: They were at home).', 'are', 'were');

INSERT INTO ZREORDERINGLIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT) VALUES
    ('Beginner', 1, '5 Word Order', 5, 1, 'Put the words in order', '<p>Drag the words into the right order.</p>',
     'I am a student.', 'I am a student.'),
    ('Beginner', 1, '5 Word Order', 5, 2, 'Put the words in order', '<p>Drag the words into the right order.</p>',
     'Is he your brother?', 'Is he your brother?');

INSERT INTO ZEDITINGLIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZWRONGWORD1, ZWRONGWORD2) VALUES
    ('Beginner', 1, '6 Editing', 6, 1, 'Find the wrong word', '<p>Tap the wrong word.</p>',
     'She are my sister.', 'She is my sister.', 'are', 'is'),
    ('Beginner', 1, '6 Editing', 6, 2, 'Find the wrong word', '<p>Tap the wrong word.</p>',
     'We is at school.', 'We are at school.', 'is', 'are');


-- Elementary unit 1 (free): a grammar page and one multiple-choice quiz

INSERT INTO ZMULTIPLECHOICELIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZCORRECTCHOICE, ZWRONGCHOICE1, ZWRONGCHOICE2, ZNOOFWRONG) VALUES
    ('Elementary', 1, '1 Grammar', 1, 1, 'Choose the right answer', '<p>Choose the right answer.</p>',
     'She ___ in London.', 'She lives in London.', 'lives', 'live', 'living', 2),
    ('Elementary', 1, '1 Grammar', 1, 2, 'Choose the right answer', '<p>Choose the right answer.</p>',
     'They ___ tea every day.', 'They drink tea every day.', 'drink', 'drinks', 'drinking', 2);

-- Elementary unit 1: listening quizzes, one clip per question (sample.wav, then the half-second
-- sample2.wav), and a gap fill whose two blanks take one word

INSERT INTO ZGAPFILLLIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZAUDIOCODE, ZRIGHTWORD, ZRIGHTWORDALT) VALUES
    ('Elementary', 1, '2 Listening Gap Fill', 2, 1, 'Listen and write', '<p>Listen to track #1, then write the missing word.</p>',
     'He xxx in London.', 'He lives in London.', 'sample.wav', 'lives', ''),
    ('Elementary', 1, '2 Listening Gap Fill', 2, 2, 'Listen and write', '<p>Listen to track #2, then write the missing word.</p>',
     'xxx you like tea? Yes, I xxx.', 'Do you like tea? Yes, I do.', 'sample2.wav', 'do', '');

INSERT INTO ZREORDERINGLIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZAUDIOCODE) VALUES
    ('Elementary', 1, '3 Listening Word Order', 3, 1, 'Listen and put the words in order', '<p>Listen, then drag the words into order.</p>',
     'He lives in London.', 'He lives in London.', 'sample.wav'),
    ('Elementary', 1, '3 Listening Word Order', 3, 2, 'Listen and put the words in order', '<p>Listen, then drag the words into order.</p>',
     'She drinks tea.', 'She drinks tea.', 'sample2.wav');

INSERT INTO ZEDITINGLIST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZAUDIOCODE, ZWRONGWORD1, ZWRONGWORD2) VALUES
    ('Elementary', 1, '4 Listening Editing', 4, 1, 'Listen and find the wrong word', '<p>Listen, then tap the wrong word.</p>',
     'He live in London.', 'He lives in London.', 'sample.wav', 'live', 'lives'),
    ('Elementary', 1, '4 Listening Editing', 4, 2, 'Listen and find the wrong word', '<p>Listen, then tap the wrong word.</p>',
     'She drink tea.', 'She drinks tea.', 'sample2.wav', 'drink', 'drinks');


-- Level test (home screen)

INSERT INTO ZLEVELTEST (ZLEVELNAME, ZUNITNO, ZQUESTIONTYPE, ZQUESTIONTYPENO, ZQUESTIONNO, ZTITLETEXT, ZTAGTEXT,
        ZQUESTIONTEXT, ZREVIEWTEXT, ZRIGHTWORD, ZRIGHTWORDALT) VALUES
    ('Level Test', 0, 'Level Test', 0, 1, 'Write the missing word', '<p>Write the missing word.</p>',
     'I xxx from Spain.', 'I am from Spain.', 'am', ''),
    ('Level Test', 0, 'Level Test', 0, 2, 'Write the missing word', '<p>Write the missing word.</p>',
     'She xxx two brothers.', 'She has two brothers.', 'has', ''),
    ('Level Test', 0, 'Level Test', 0, 3, 'Write the missing word', '<p>Write the missing word.</p>',
     'They xxx football every Sunday.', 'They play football every Sunday.', 'play', ''),
    ('Level Test', 0, 'Level Test', 0, 4, 'Write the missing word', '<p>Write the missing word.</p>',
     'We xxx to Paris last year.', 'We went to Paris last year.', 'went', '');

COMMIT;
