package academy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

/**
 * The academy's data and what its web service does with it, for {@link AcademyServer}. Everything
 * lives in memory, loaded from the seed file; seed dates are day offsets from the day of loading
 * (and minutes of the day), so "today" in the seed is always the day the server started.
 * Answers are built under the app's field names (DAL/DataTypes), dates as "yyyy-MM-dd'T'HH:mm".
 */
class Academy {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

    /** The app's setting keys (AppConstants.SettingKey), in its order. */
    static final String[] SETTING_KEYS = {"Reset", "Version", "ForceUpdate", "Name", "Family", "Gender", "Image",
            "SplashTime", "SlideShowTime", "NSession", "NBeforeLastSession", "NLastSession", "NSessionTime",
            "NSessionTimeType", "About", "Address", "Map", "MapDesc", "Phone", "Mobile", "SMS", "WebSite", "Telegram",
            "Instagram", "FaceBook", "Twitter", "LinkedIn", "GooglePlus", "SoundCloud", "Aparat", "YouTube",
            "PhoneDesc", "WebDesc", "UpdateData", "NSessionRefresh", "NMerge", "NDeptor", "NExtend", "NSend",
            "NRefresh", "NTime", "NTimeType", "UpdateMarket", "UpdateLink"};
    /** The 16 member info entries in the order AEditeInfo reads and sends them. */
    static final String[] INFO = {"Name", "Family", "Father", "IDCode", "BirthDay", "Gender", "Marriage", "License",
            "Field", "Address", "Phones", "CellPhones", "FatherCellPhones", "MotherCellPhones", "Email", "Image"};
    static final String FEMALE = "مونث";
    static final String[] DAY_NAMES = {"دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه", "شنبه", "یکشنبه"};
    // AlertLevel / NoticeType ordinals (LoadingMessage.DialogType / IconType)
    static final int SUCCEED = 0, ALERT = 1, ERROR = 2, INFO_LEVEL = 3;
    // PageType ordinals (TaskTable), DbOperation ordinals (TaskType), SendState ordinals (task Status)
    static final int CLASSES = 0, DOCUMENTS = 2, SHOP = 3, SENDS = 4, UPDATE = 2, SEND = 2, DONE = 4;
    // MessageStatus codes (SendItem.DeliveryID)
    static final int NEW = 0, SENT = 1, SEEN = 2, SEEN_SENT = 3;

    // ----- seed model (server side names; day offsets from the day of loading) -----
    static class Seed {
        List<Student> Students;
        List<SClass> Classes;
        List<Doc> Documents;
        List<Shop> Shoppings;
        List<Send> Sends;
        List<Banner> Banners;
        LinkedHashMap<String, String> Settings;
    }

    static class Student {
        int StudentID;
        String Username, Password; // Password: MD5 hex, as CheckLogin receives it
        boolean Active;
        LinkedHashMap<String, Info> Info;
    }

    /** One MemberInfo entry: Enable says whether the student may change it. */
    static class Info {
        Boolean Enable;
        String Value;
    }

    static class SClass {
        int StudentClassID, StudentID, ParentID, StatusID, RequestDay, RequestRole, Months, From, To;
        String Name, Master, Room, Status, TDescriptions = "";
        boolean Archive;
        long DocumentID, SessionCost, SessionDiscount;
        List<Session> Sessions = new ArrayList<>();
        List<NameValue> Transcripts = new ArrayList<>();
    }

    static class Session {
        int Day, AbsentType;
        boolean Holiday;
        String Grade = "", GradeDescriptions = "", TDescriptions = "";
        List<NameValue> Transcripts = new ArrayList<>();
    }

    static class NameValue {
        String Name, Value;
    }

    static class Doc {
        long DocumentID, Negative;
        int StudentID, Day;
        String Descriptions;
        List<Acc> Accounts = new ArrayList<>();
    }

    static class Acc {
        long AccountID, Amount;
        int Day;
        String Descriptions, PaymentType = "", Reciept = "";
        boolean Discount;
    }

    static class Shop {
        long ShoppingID, DocumentID, Discount;
        int StudentID, Day;
        String Descriptions;
        List<Item> Details = new ArrayList<>();
    }

    static class Item {
        long ShoppingDetailID, Amount;
        String Name;
        int Count;
    }

    static class Send {
        long SendID;
        int StudentID, Day, Minute, DeliveryID;
        String Content;
    }

    static class Banner {
        int BannerID;
        String Color, Link = "";
    }

    /** A sync task as the app's TaskItem; Status is the server's SendState for it. */
    static class Task {
        long MobileAppTaskID, TaskID;
        int TaskTable, TaskType, Status;
        transient String device;
    }

    static class SendStatus {
        long SendID;
        int Status;
    }

    // ----- state -----
    final Seed data;
    final LocalDate base = LocalDate.now();
    final String imageBase;
    final BiConsumer<String, String> socket; // (device code, message) to the device's open sockets
    final Map<String, Integer> devices = new HashMap<>(); // device code -> StudentID
    final List<Task> tasks = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    long taskSeq = 0, imageSeq = 0;

    Academy(Path seed, String imageBase, BiConsumer<String, String> socket) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Seed.class);
        }
        this.imageBase = imageBase;
        this.socket = socket;
        for (Banner b : data.Banners) images.put("banner" + b.BannerID + ".png", solidPng(b.Color));
    }

    // ----- login and devices -----

    synchronized String checkLogin(String username, String password, String code) {
        if (code == null || code.isEmpty()) return "0";
        Student s = student(username);
        if (s == null || password == null || !s.Password.equalsIgnoreCase(password)) return "1";
        if (!s.Active) return "2";
        devices.put(code, s.StudentID);
        return code;
    }

    /** The active student whose device this is, or null (the web service then answers 401). */
    synchronized Student studentOf(String code) {
        Integer id = code == null ? null : devices.get(code);
        Student s = id == null ? null : studentById(id);
        return s != null && s.Active ? s : null;
    }

    synchronized boolean inactiveDevice(String code) {
        Integer id = devices.get(code);
        return id != null && !studentById(id).Active;
    }

    synchronized boolean hasPendingTasks(String code) {
        for (Task t : tasks) if (t.device.equals(code) && t.Status != DONE) return true;
        return false;
    }

    // ----- lists and single items -----

    synchronized JsonArray settings(Student s) {
        Map<String, String> own = new HashMap<>();
        own.put("Reset", "False");
        own.put("Name", info(s, "Name"));
        own.put("Family", info(s, "Family"));
        own.put("Gender", FEMALE.equals(info(s, "Gender")) ? "True" : "False");
        own.put("Image", info(s, "Image"));
        JsonArray a = new JsonArray();
        for (String k : SETTING_KEYS) {
            String v = own.containsKey(k) ? own.get(k) : data.Settings.get(k);
            a.add(obj("Code", k, "Value", v == null ? "" : v));
        }
        return a;
    }

    synchronized JsonArray classes(Student s) {
        JsonArray a = new JsonArray();
        for (SClass c : data.Classes) if (c.StudentID == s.StudentID) a.add(classJson(c));
        return a;
    }

    synchronized JsonObject studentClass(Student s, int id) {
        SClass c = classOf(s, id);
        return c == null ? null : classJson(c);
    }

    synchronized JsonArray sessions(Student s) {
        JsonArray a = new JsonArray();
        for (SClass c : data.Classes) if (c.StudentID == s.StudentID) a.addAll(sessionsJson(c));
        return a;
    }

    synchronized JsonArray documents(Student s) {
        JsonArray a = new JsonArray();
        for (Doc d : data.Documents) if (d.StudentID == s.StudentID) a.add(docJson(d));
        return a;
    }

    synchronized JsonObject document(Student s, long id) {
        Doc d = docOf(s, id);
        return d == null ? null : docJson(d);
    }

    synchronized JsonArray shoppings(Student s) {
        JsonArray a = new JsonArray();
        for (Shop p : data.Shoppings) if (p.StudentID == s.StudentID) a.add(shopJson(p));
        return a;
    }

    synchronized JsonObject shopping(Student s, long id) {
        for (Shop p : data.Shoppings) if (p.StudentID == s.StudentID && p.ShoppingID == id) return shopJson(p);
        return null;
    }

    /** All of the student's messages, or (allData false, a sync task) only those not yet delivered. */
    synchronized JsonArray sends(Student s, boolean allData) {
        JsonArray a = new JsonArray();
        for (Send m : data.Sends) {
            if (m.StudentID != s.StudentID || (!allData && m.DeliveryID != NEW)) continue;
            if (m.DeliveryID == NEW) m.DeliveryID = SENT;
            a.add(obj("SendID", m.SendID, "Content", m.Content,
                    "MainDate", wire(day(m.Day).atStartOfDay().plusMinutes(m.Minute)), "DeliveryID", m.DeliveryID));
        }
        return a;
    }

    synchronized JsonArray banners() {
        JsonArray a = new JsonArray();
        for (Banner b : data.Banners)
            a.add(obj("BannerID", b.BannerID, "Image", imageBase + "banner" + b.BannerID + ".png", "Link", b.Link));
        return a;
    }

    synchronized JsonArray memberInfo(Student s) {
        JsonArray a = new JsonArray();
        for (String k : INFO) a.add(GSON.toJsonTree(s.Info.get(k)));
        return a;
    }

    // ----- changes -----

    synchronized int changePassword(Student s, String password, String newPassword) {
        if (password == null || newPassword == null || newPassword.isEmpty()) return 0;
        if (!s.Password.equalsIgnoreCase(password)) return 2;
        s.Password = newPassword.toLowerCase(Locale.ROOT);
        return 1;
    }

    /** Stores the entries the student may change; entry 15 is a new picture in Base64, 16 its extension. */
    synchronized JsonObject updateMemberInfo(Student s, List<Info> entries) {
        if (entries == null || entries.size() < INFO.length)
            return message(0, "اطلاعات ارسال شده کامل نیست", ERROR, ERROR, 0);
        byte[] picture = null;
        String picture64 = entries.get(15).Value;
        if (s.Info.get("Image").Enable && picture64 != null && !picture64.isEmpty()) {
            try {
                picture = Base64.getMimeDecoder().decode(picture64);
            } catch (IllegalArgumentException e) {
                return message(0, "تصویر ارسال شده معتبر نیست", ERROR, ERROR, 0);
            }
        }
        for (int i = 0; i < 15; i++) {
            Info cur = s.Info.get(INFO[i]);
            if (cur.Enable && entries.get(i).Value != null) cur.Value = entries.get(i).Value;
        }
        if (picture != null) {
            String ext = entries.size() > 16 && "png".equals(entries.get(16).Value) ? "png" : "jpg";
            String name = "member" + s.StudentID + "-" + (++imageSeq) + "." + ext;
            images.put(name, picture);
            s.Info.get("Image").Value = imageBase + name;
        }
        return message(1, "اطلاعات با موفقیت به روز رسانی شد", SUCCEED, SUCCEED, 0);
    }

    /** The next period of the class chain headed by id (or the extension already waiting in it). */
    synchronized JsonObject extendInfo(Student s, int id) {
        SClass head = classOf(s, id);
        if (head == null) return null;
        SClass last = lastOfChain(head);
        SClass c = isWaiting(last) ? last : null;
        List<LocalDate> days = c != null ? sessionDays(c) : nextPeriod(last);
        LocalDate from = days.isEmpty() ? today() : days.get(0), to = days.isEmpty() ? from : days.get(days.size() - 1);
        return obj("StudentClassID", head.StudentClassID, "Master", last.Master,
                "Date", "از " + persian(from) + " تا " + persian(to), "Time", time(last), "Class", last.Name,
                "Discount", last.SessionDiscount, "Months", last.Months, "SessionCount", days.size(),
                "SessionCost", last.SessionCost);
    }

    /**
     * Registers the next period of the chain headed by id as an unpaid class with its document.
     * Status: 2 pay now (StudentClassID the class to pay), 1 done, 3 nothing to do.
     */
    synchronized JsonObject extendClass(Student s, int id) {
        SClass head = classOf(s, id);
        if (head == null) return null;
        SClass last = lastOfChain(head);
        if (isWaiting(last)) {
            if (balance(doc(last.DocumentID)) < 0)
                return message(2, "تمدید این کلاس قبلا ثبت شده و در انتظار پرداخت است", INFO_LEVEL, INFO_LEVEL, last.StudentClassID);
            return message(3, "این کلاس قبلا تمدید شده است", ALERT, ALERT, last.StudentClassID);
        }
        if (last.Archive || last.StatusID != 9)
            return message(3, "این کلاس قابل تمدید نیست", ALERT, ALERT, 0);
        List<LocalDate> days = nextPeriod(last);
        Doc d = new Doc();
        d.DocumentID = nextDocumentId();
        d.StudentID = s.StudentID;
        d.Day = 0;
        d.Descriptions = "شهریه تمدید " + last.Name;
        d.Negative = last.SessionCost * days.size();
        if (last.SessionDiscount > 0)
            d.Accounts.add(account(last.SessionDiscount * days.size(), "تخفیف تمدید", "تخفیف", "", true));
        data.Documents.add(d);
        SClass c = new SClass();
        c.StudentClassID = 1 + data.Classes.stream().mapToInt(x -> x.StudentClassID).max().orElse(0);
        c.StudentID = s.StudentID;
        c.ParentID = head.StudentClassID;
        c.StatusID = 9;
        c.Status = "ثبت نام شده";
        c.RequestDay = 0;
        c.RequestRole = 1;
        c.Name = last.Name;
        c.Master = last.Master;
        c.Room = last.Room;
        c.From = last.From;
        c.To = last.To;
        c.Months = last.Months;
        c.SessionCost = last.SessionCost;
        c.SessionDiscount = last.SessionDiscount;
        c.DocumentID = d.DocumentID;
        for (LocalDate day : days) {
            Session x = new Session();
            x.Day = (int) ChronoUnit.DAYS.between(base, day);
            c.Sessions.add(x);
        }
        data.Classes.add(c);
        if (end(last).isBefore(today())) last.Archive = true; // its term is over: no longer waiting to be extended
        queueForStudent(s, CLASSES, DOCUMENTS);
        if (balance(d) >= 0)
            return message(1, "کلاس " + c.Name + " تمدید شد", SUCCEED, SUCCEED, c.StudentClassID);
        return message(2, "درخواست تمدید ثبت شد، برای پرداخت به درگاه منتقل می شوید", SUCCEED, SUCCEED, c.StudentClassID);
    }

    /** Marks the seen messages; answers what is now recorded for them. */
    synchronized JsonArray updateSends(Student s, List<SendStatus> seen) {
        JsonArray a = new JsonArray();
        if (seen != null)
            for (SendStatus st : seen)
                for (Send m : data.Sends)
                    if (m.StudentID == s.StudentID && m.SendID == st.SendID) {
                        if (st.Status >= SEEN) m.DeliveryID = SEEN_SENT;
                        a.add(obj("SendID", m.SendID, "Status", m.DeliveryID));
                    }
        return a;
    }

    /** The device's tasks not done yet; they go out in the state Send, which SyncHelper applies. */
    synchronized JsonArray returnTasks(String code) {
        JsonArray a = new JsonArray();
        for (Task t : tasks)
            if (t.device.equals(code) && t.Status != DONE) {
                t.Status = SEND;
                a.add(GSON.toJsonTree(t));
            }
        return a;
    }

    synchronized JsonArray tasksDone(String code, List<Task> done) {
        JsonArray a = new JsonArray();
        if (done != null)
            for (Task d : done)
                for (Task t : tasks)
                    if (t.device.equals(code) && t.MobileAppTaskID == d.MobileAppTaskID) {
                        t.Status = DONE;
                        a.add(t.MobileAppTaskID);
                    }
        return a;
    }

    /**
     * Pays what the named documents owe, queues sync tasks for the student's devices and answers
     * the deep link host: SH&lt;id&gt; for purchases, SC&lt;id&gt; for classes (DC&lt;id&gt; for a
     * document of neither) joined with "|". Null when a document is not the student's.
     */
    synchronized String pay(Student s, List<Long> ids) {
        List<Doc> docs = new ArrayList<>();
        for (long id : ids) {
            Doc d = docOf(s, id);
            if (d == null) return null;
            docs.add(d);
        }
        Set<String> host = new LinkedHashSet<>();
        Set<Integer> tables = new TreeSet<>();
        tables.add(DOCUMENTS);
        for (Doc d : docs) {
            long owed = -balance(d);
            if (owed > 0) d.Accounts.add(account(owed, "پرداخت اینترنتی", "اینترنتی", "", false));
            boolean item = false;
            for (Shop p : data.Shoppings)
                if (p.DocumentID == d.DocumentID) { host.add("SH" + p.ShoppingID); tables.add(SHOP); item = true; }
            for (SClass c : data.Classes)
                if (c.DocumentID == d.DocumentID) { host.add("SC" + c.StudentClassID); tables.add(CLASSES); item = true; }
            if (!item) host.add("DC" + d.DocumentID);
        }
        queueForStudent(s, tables.stream().mapToInt(Integer::intValue).toArray());
        return String.join("|", host);
    }

    synchronized String payClass(Student s, int id) {
        SClass c = classOf(s, id);
        return c == null ? null : pay(s, Collections.singletonList(c.DocumentID));
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    // ----- tasks and socket -----

    /** Queues a task for the device and tells its open sockets (their own code: "fetch your tasks"). */
    synchronized long queueTask(String code, int table, int type, long taskId) {
        long id = addTask(code, table, type, taskId);
        socket.accept(code, code);
        return id;
    }

    long addTask(String code, int table, int type, long taskId) {
        Task t = new Task();
        t.MobileAppTaskID = ++taskSeq;
        t.TaskID = taskId;
        t.TaskTable = table;
        t.TaskType = type;
        t.Status = NEW;
        t.device = code;
        tasks.add(t);
        return t.MobileAppTaskID;
    }

    /** A refresh task per table for each of the student's devices, and one notice per device. */
    void queueForStudent(Student s, int... tables) {
        for (Map.Entry<String, Integer> e : devices.entrySet())
            if (e.getValue() == s.StudentID) {
                for (int table : tables) addTask(e.getKey(), table, UPDATE, 0);
                socket.accept(e.getKey(), e.getKey());
            }
    }

    synchronized void setActive(String username, boolean active) {
        Student s = student(username);
        s.Active = active;
        if (!active)
            for (Map.Entry<String, Integer> e : devices.entrySet())
                if (e.getValue() == s.StudentID) socket.accept(e.getKey(), "Reset");
    }

    synchronized long addSend(String username, String content) {
        Student s = student(username);
        Send m = new Send();
        m.SendID = 1 + data.Sends.stream().mapToLong(x -> x.SendID).max().orElse(0);
        m.StudentID = s.StudentID;
        LocalDateTime now = LocalDateTime.now();
        m.Day = (int) ChronoUnit.DAYS.between(base, now.toLocalDate());
        m.Minute = now.getHour() * 60 + now.getMinute();
        m.Content = content;
        m.DeliveryID = NEW;
        data.Sends.add(m);
        queueForStudent(s, SENDS);
        return m.SendID;
    }

    synchronized void setArchive(int studentClassId, boolean archive) {
        SClass c = classById(studentClassId);
        c.Archive = archive;
        queueForStudent(studentById(c.StudentID), CLASSES);
    }

    synchronized int taskStatus(long id) {
        for (Task t : tasks) if (t.MobileAppTaskID == id) return t.Status;
        return -1;
    }

    synchronized int sendStatus(long id) {
        for (Send m : data.Sends) if (m.SendID == id) return m.DeliveryID;
        return -1;
    }

    synchronized long documentAmount(long id) {
        return balance(doc(id));
    }

    synchronized String passwordHash(String username) {
        return student(username).Password;
    }

    synchronized String memberInfo(String username, int index) {
        return student(username).Info.get(INFO[index]).Value;
    }

    synchronized String studentOfDevice(String code) {
        Integer id = devices.get(code);
        return id == null ? null : studentById(id).Username;
    }

    // ----- answer shapes -----

    JsonObject classJson(SClass c) {
        SClass head = c.ParentID == 0 ? c : classById(c.ParentID);
        LocalDate totalStart = null, totalEnd = null;
        long totalFinancial = 0;
        for (SClass m : data.Classes) {
            if (m != head && m.ParentID != head.StudentClassID) continue;
            if (totalStart == null || start(m).isBefore(totalStart)) totalStart = start(m);
            if (totalEnd == null || end(m).isAfter(totalEnd)) totalEnd = end(m);
            totalFinancial += balance(doc(m.DocumentID));
        }
        Doc d = doc(c.DocumentID);
        long discount = 0;
        for (Acc a : d.Accounts) if (a.Discount) discount += a.Amount;
        JsonArray transcripts = new JsonArray();
        for (int i = 0; i < c.Transcripts.size(); i++)
            transcripts.add(obj("SCTranscriptID", c.StudentClassID * 10L + i + 1, "StudentClassID", c.StudentClassID,
                    "Name", c.Transcripts.get(i).Name, "Value", c.Transcripts.get(i).Value));
        return obj("StudentClassID", c.StudentClassID, "Name", c.Name, "Master", c.Master,
                "Start", wire(start(c).atStartOfDay()), "End", wire(end(c).atStartOfDay()), "Time", time(c),
                "Archive", c.Archive, "Status", c.Status, "Financial", balance(d), "ParentID", c.ParentID,
                "DocumentID", c.DocumentID, "SessionCount", countedSessions(c), "StatusID", c.StatusID,
                "TotalStart", persian(totalStart), "TotalEnd", persian(totalEnd), "TotalFinancial", totalFinancial,
                "Sessions", sessionsJson(c), "SCTranscripts", transcripts, "Discount", discount,
                "RequestDate", persian(day(c.RequestDay)), "RequestRole", c.RequestRole,
                "TDescriptions", c.TDescriptions, "Payed", balance(d) >= 0);
    }

    /** SessionRemain: counted sessions after this one (0 the last, 1 the one before); -1 a holiday. */
    JsonArray sessionsJson(SClass c) {
        JsonArray a = new JsonArray();
        int remain = countedSessions(c);
        for (int i = 0; i < c.Sessions.size(); i++) {
            Session x = c.Sessions.get(i);
            if (!x.Holiday) remain--;
            LocalDate date = day(x.Day);
            boolean held = !x.Holiday && date.isBefore(today());
            long id = c.StudentClassID * 100L + i + 1;
            JsonArray transcripts = new JsonArray();
            for (int k = 0; k < x.Transcripts.size(); k++)
                transcripts.add(obj("SATranscriptID", id * 10 + k + 1, "StudentAccountingID", id,
                        "Name", x.Transcripts.get(k).Name, "Value", x.Transcripts.get(k).Value));
            a.add(obj("StudentAccountingID", id, "StudentClassID", c.StudentClassID, "Master", c.Master,
                    "MainDate", wire(date.atStartOfDay()), "TFrom", c.From, "TTo", c.To,
                    "Status", x.Holiday ? "تعطیل" : held ? "برگزار شده" : "برگزار نشده",
                    "AbsentType", held ? x.AbsentType : 0, "Absent", held ? (x.AbsentType == 0 ? "حاضر" : "غایب") : "",
                    "SessionRemain", x.Holiday ? -1 : remain, "DayName", DAY_NAMES[date.getDayOfWeek().getValue() - 1],
                    "Room", c.Room, "ClassName", c.Name, "Grade", x.Grade, "GradeDescriptions", x.GradeDescriptions,
                    "TDescriptions", x.TDescriptions, "SATranscripts", transcripts));
        }
        return a;
    }

    JsonObject docJson(Doc d) {
        JsonArray accounts = new JsonArray();
        for (Acc a : d.Accounts)
            accounts.add(obj("AccountID", a.AccountID, "DocumentID", d.DocumentID,
                    "MainDate", wire(day(a.Day).atStartOfDay()), "Descriptions", a.Descriptions, "Amount", a.Amount,
                    "PaymentType", a.PaymentType, "Reciept", a.Reciept, "Discount", a.Discount));
        return obj("DocumentID", d.DocumentID, "MainDate", wire(day(d.Day).atStartOfDay()),
                "Descriptions", d.Descriptions, "Amount", balance(d), "Negative", d.Negative, "Accounts", accounts);
    }

    JsonObject shopJson(Shop p) {
        JsonArray details = new JsonArray();
        long amount = 0;
        for (Item i : p.Details) {
            amount += i.Amount * i.Count;
            details.add(obj("ShoppingDetailID", i.ShoppingDetailID, "ShoppingID", p.ShoppingID, "Name", i.Name,
                    "Amount", i.Amount, "Count", i.Count));
        }
        return obj("ShoppingID", p.ShoppingID, "MainDate", wire(day(p.Day).atStartOfDay()), "Amount", amount,
                "Discount", p.Discount, "Total", amount - p.Discount, "DocumentID", p.DocumentID,
                "Descriptions", p.Descriptions, "Payed", balance(doc(p.DocumentID)) >= 0, "ShopDetails", details);
    }

    static JsonObject message(int status, String text, int dialogType, int iconType, int studentClassId) {
        return obj("Status", status, "Message", text, "DialogType", dialogType, "IconType", iconType,
                "StudentClassID", studentClassId);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    // ----- the data's own rules -----

    /** Payments and discounts less the charge: below 0 the student owes, above 0 is in credit. */
    static long balance(Doc d) {
        long sum = -d.Negative;
        for (Acc a : d.Accounts) sum += a.Amount;
        return sum;
    }

    static int countedSessions(SClass c) {
        int n = 0;
        for (Session x : c.Sessions) if (!x.Holiday) n++;
        return n;
    }

    LocalDate start(SClass c) {
        return c.Sessions.isEmpty() ? day(c.RequestDay) : day(c.Sessions.get(0).Day);
    }

    LocalDate end(SClass c) {
        return c.Sessions.isEmpty() ? start(c) : day(c.Sessions.get(c.Sessions.size() - 1).Day);
    }

    List<LocalDate> sessionDays(SClass c) {
        List<LocalDate> days = new ArrayList<>();
        for (Session x : c.Sessions) if (!x.Holiday) days.add(day(x.Day));
        return days;
    }

    /** "شنبه و سه شنبه 17:00 - 18:30": the class's weekdays from Saturday on, and its hours. */
    String time(SClass c) {
        Set<DayOfWeek> week = new TreeSet<>(Comparator.comparingInt(w -> (w.getValue() + 1) % 7));
        for (LocalDate d : sessionDays(c)) week.add(d.getDayOfWeek());
        List<String> names = new ArrayList<>();
        for (DayOfWeek w : week) names.add(DAY_NAMES[w.getValue() - 1]);
        return String.join(" و ", names) + " " + hhmm(c.From) + " - " + hhmm(c.To);
    }

    /** The chain's latest class: the head and its extensions (ParentID), by end date. */
    SClass lastOfChain(SClass head) {
        SClass last = head;
        for (SClass c : data.Classes)
            if (c.ParentID == head.StudentClassID && !end(c).isBefore(end(last))) last = c;
        return last;
    }

    /** An extension registered for a period that has not started yet. */
    boolean isWaiting(SClass c) {
        return c.ParentID != 0 && start(c).isAfter(today());
    }

    /** As many sessions as the class had, on its weekdays, from the day after it ends (or tomorrow). */
    List<LocalDate> nextPeriod(SClass last) {
        Set<DayOfWeek> week = new LinkedHashSet<>();
        for (LocalDate d : sessionDays(last)) week.add(d.getDayOfWeek());
        List<LocalDate> days = new ArrayList<>();
        LocalDate from = end(last).isBefore(today()) ? today() : end(last);
        for (LocalDate d = from.plusDays(1); days.size() < countedSessions(last); d = d.plusDays(1))
            if (week.contains(d.getDayOfWeek())) days.add(d);
        return days;
    }

    Acc account(long amount, String descriptions, String paymentType, String reciept, boolean discount) {
        Acc a = new Acc();
        a.AccountID = 1;
        for (Doc d : data.Documents) for (Acc x : d.Accounts) a.AccountID = Math.max(a.AccountID, x.AccountID + 1);
        a.Day = (int) ChronoUnit.DAYS.between(base, today());
        a.Amount = amount;
        a.Descriptions = descriptions;
        a.PaymentType = paymentType;
        a.Reciept = reciept.isEmpty() && !discount ? "PAY-" + a.AccountID : reciept;
        a.Discount = discount;
        return a;
    }

    long nextDocumentId() {
        return 1 + data.Documents.stream().mapToLong(x -> x.DocumentID).max().orElse(0);
    }

    // ----- look-ups -----

    Student student(String username) {
        for (Student s : data.Students) if (s.Username.equals(username)) return s;
        return null;
    }

    Student studentById(int id) {
        for (Student s : data.Students) if (s.StudentID == id) return s;
        return null;
    }

    SClass classById(int id) {
        for (SClass c : data.Classes) if (c.StudentClassID == id) return c;
        return null;
    }

    SClass classOf(Student s, int id) {
        SClass c = classById(id);
        return c != null && c.StudentID == s.StudentID ? c : null;
    }

    Doc doc(long id) {
        for (Doc d : data.Documents) if (d.DocumentID == id) return d;
        return null;
    }

    Doc docOf(Student s, long id) {
        Doc d = doc(id);
        return d != null && d.StudentID == s.StudentID ? d : null;
    }

    static String info(Student s, String key) {
        Info i = s.Info.get(key);
        return i == null || i.Value == null ? "" : i.Value;
    }

    // ----- dates and pictures -----

    LocalDate day(int offset) {
        return base.plusDays(offset);
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    /** The academy's local time as the wire's UTC. */
    static String wire(LocalDateTime t) {
        return WIRE.format(t.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
    }

    static String hhmm(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * "yyyy/MM/dd" in the Persian calendar, by the same day arithmetic as the app's PersianDate, so
     * that TotalEnd equals the app's text for a class's End.
     */
    static String persian(LocalDate g) {
        int gy = g.getYear(), gm = g.getMonthValue();
        boolean four = gy % 4 == 0;
        int day = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334}[gm - 1] + g.getDayOfMonth()
                + (four && gm > 2 ? 1 : 0);
        int yearEnd = four && gy < 1996 ? 80 : 79, py, pm, pd;
        if (day > yearEnd) {
            day -= yearEnd;
            py = gy - 621;
            if (day <= 186) {
                pm = (day - 1) / 31 + 1;
                pd = (day - 1) % 31 + 1;
            } else {
                pm = (day - 187) / 30 + 7;
                pd = (day - 187) % 30 + 1;
            }
        } else {
            day += 10 + (!four && gy > 1996 && gy % 4 == 1 ? 1 : 0);
            py = gy - 622;
            pm = (day - 1) / 30 + 10;
            pd = (day - 1) % 30 + 1;
        }
        return String.format(Locale.US, "%d/%02d/%02d", py, pm, pd);
    }

    static byte[] solidPng(String color) throws IOException {
        BufferedImage img = new BufferedImage(800, 320, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
