// Stand-in for the app's backend: the legacy-protocol calls (reqType.rt in the lk/LK JSON). Each one
// reads or changes the stored tables (Store) and the reference data, and answers in the legacy
// envelope {Result, Message, [Code], Data:[...]} with the field names the app's readers use.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.withCode;

final class Legacy {
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer srv;
    private final Store db;
    private final JsonObject ref;
    final List<JsonObject> provinces = new ArrayList<>(), cities = new ArrayList<>(),
            districts = new ArrayList<>(), hospitals = new ArrayList<>();

    Legacy(StubServer srv) {
        this.srv = srv;
        this.db = srv.store;
        this.ref = srv.ref;
        for (JsonElement pe : ref.getAsJsonArray("provinces")) {
            JsonObject p = pe.getAsJsonObject();
            provinces.add(obj("id", i(p, "id"), "name", s(p, "name")));
            for (JsonElement ce : p.getAsJsonArray("cities")) {
                JsonObject c = ce.getAsJsonObject();
                cities.add(obj("id", i(c, "id"), "name", s(c, "name"), "provinceid", i(p, "id"), "provincename", s(p, "name")));
                for (JsonElement de : c.getAsJsonArray("districts")) {
                    JsonObject d = de.getAsJsonObject();
                    JsonObject place = obj("provinceid", i(p, "id"), "provincename", s(p, "name"),
                            "cityid", i(c, "id"), "cityname", s(c, "name"));
                    JsonObject district = merge(obj("id", i(d, "id"), "name", s(d, "name")), place);
                    districts.add(district);
                    place = merge(place, obj("districtid", i(d, "id"), "districtname", s(d, "name")));
                    for (JsonElement he : d.getAsJsonArray("hospitals")) {
                        JsonObject h = merge(he.getAsJsonObject().deepCopy(), place);
                        h.addProperty("hospitalid", i(h, "id"));
                        h.addProperty("hospitalname", s(h, "name"));
                        hospitals.add(h);
                    }
                }
            }
        }
    }

    void register() {
        srv.route("SMSCheck", this::smsCheck);
        srv.route("RegUser", this::regUser);
        srv.route("CheckUser", this::checkUser);
        srv.route("ResetUserPWD", this::resetUserPwd);
        srv.route("ModiUserPWD", this::modiUserPwd);
        srv.route("GetUserInfo", this::getUserInfo);
        srv.route("EditUserInfo", this::editUserInfo);
        srv.route("GetProvince", r -> ok("", list(provinces, x -> true)));
        srv.route("GetCity", r -> ok("", list(cities, x -> like(r, x, "provincename"))));
        srv.route("GetDistrict", r -> ok("", list(districts, x -> like(r, x, "provincename") && like(r, x, "cityname"))));
        srv.route("GetHospital", r -> ok("", list(hospitals,
                x -> like(r, x, "provincename") && like(r, x, "cityname") && like(r, x, "districtname"))));
        srv.route("GetSysInfo", r -> ok("", arr(ref.getAsJsonObject("sysinfo").deepCopy())));
        srv.route("FeedBack", this::feedBack);
        srv.route("GetUPInfo", this::getUpInfo);
        srv.route("GetBabyList", this::getBabyList);
        srv.route("RegBaby", r -> saveBaby(r, true));
        srv.route("EditBaby", r -> saveBaby(r, false));
        srv.route("UPBabyPic", this::upBabyPic);
        srv.route("JoinDoctor", r -> joinDoctor(r, true));
        srv.route("DisJoinDoctor", r -> joinDoctor(r, false));
        srv.route("GetBabyVacList", this::getBabyVacList);
        srv.route("VacModify", this::vacModify);
        srv.route("GetVacdir", this::getVacdir);
        srv.route("RegHealthRec", this::regHealthRec);
        srv.route("GetBabyHealthRec", this::getBabyHealthRec);
        srv.route("GetDoctorList", this::getDoctorList);
        srv.route("GetDoctorInfo", this::getDoctorInfo);
        srv.route("GetListClass", r -> ok("", ref.getAsJsonArray("kbclasses").deepCopy()));
        srv.route("GetKBList", this::getKbList);
        srv.route("GetKBListDetail", this::getKbListDetail);
        srv.route("GetBabyToken", this::getBabyToken);
        srv.route("GetMembership", this::getMembership);
        srv.route("RegPay", this::regPay);
    }

    // ---- user / account ----

    private JsonObject smsCheck(StubServer.Req r) {
        String phone = r.phone();
        if (phone.isEmpty()) return fail("请输入手机号");
        String code = sixDigits();
        db.add("sms", obj("id", db.nextId("sms"), "phonenum", phone, "kind", "checkcode", "code", code,
                "text", "您的验证码是" + code, "used", false, "createdate", now()));
        return ok("验证码已发送，请注意查收");
    }

    private JsonObject regUser(StubServer.Req r) {
        String phone = r.str("phonenum").trim();
        String pwd = r.str("password").trim().toLowerCase();
        if (phone.isEmpty()) return fail("请输入手机号");
        if (!pwd.matches("[0-9a-f]{32}")) return fail("密码格式错误");
        if (user(phone) != null) return fail("该手机号已注册");
        JsonArray sms = db.rows("sms");
        JsonObject code = null;
        for (JsonElement e : sms) {
            JsonObject m = e.getAsJsonObject();
            if (phone.equals(s(m, "phonenum")) && "checkcode".equals(s(m, "kind"))) code = m;
        }
        if (code == null) return fail("请先获取验证码");
        if (code.get("used").getAsBoolean() || !s(code, "code").equals(r.str("checkcode").trim())) return fail("验证码错误");
        code.addProperty("used", true);
        db.save("sms", sms);
        int id = db.nextId("users");
        String alias = r.str("alias").trim();
        db.add("users", obj("userid", id, "phonenum", phone, "password", pwd, "alias", alias.isEmpty() ? phone : alias,
                "outerid", r.str("outerid"), "name", "", "sex", "", "idnum", "", "birthday", "",
                "provinceid", 0, "provincename", "", "cityid", 0, "cityname", "", "districtid", 0, "districtname", "",
                "createdate", now()));
        return withCode(ok("注册成功"), id);
    }

    private JsonObject checkUser(StubServer.Req r) {
        JsonArray users = db.rows("users");
        String phone = r.ctx("phonenum").trim();
        JsonObject u = Store.first(users, x -> phone.equals(s(x, "phonenum")));
        if (u == null) return fail("该手机号尚未注册");
        if (!pwdMatches(u, r.ctx("pwd"))) return fail("手机号或密码错误");
        u.addProperty("lastlogin", now());
        db.save("users", users);
        return ok("登录成功");
    }

    private JsonObject resetUserPwd(StubServer.Req r) {
        JsonArray users = db.rows("users");
        String phone = r.phone();
        JsonObject u = Store.first(users, x -> phone.equals(s(x, "phonenum")));
        if (u == null) return fail("该手机号尚未注册");
        String pwd = sixDigits();
        u.addProperty("password", md5(pwd));
        db.save("users", users);
        db.add("sms", obj("id", db.nextId("sms"), "phonenum", phone, "kind", "password", "code", pwd,
                "text", "您的新密码是" + pwd, "createdate", now()));
        return ok("新密码已发送到您的手机");
    }

    private JsonObject modiUserPwd(StubServer.Req r) {
        JsonArray users = db.rows("users");
        String phone = r.phone();
        JsonObject u = Store.first(users, x -> phone.equals(s(x, "phonenum")));
        if (u == null) return fail("该手机号尚未注册");
        if (!pwdMatches(u, r.str("oldpassword"))) return fail("原密码错误");
        String pwd = r.str("newpassword").trim().toLowerCase();
        if (pwd.isEmpty()) return fail("新密码不能为空");
        u.addProperty("password", pwd.matches("[0-9a-f]{32}") ? pwd : md5(pwd));
        db.save("users", users);
        return ok("密码修改成功");
    }

    private JsonObject getUserInfo(StubServer.Req r) {
        String phone = r.ctx("phonenum").isEmpty() ? r.phone() : r.ctx("phonenum").trim();
        JsonObject u = user(phone);
        if (u == null) return fail("该手机号尚未注册");
        if (!r.ctx("phonenum").isEmpty() && !pwdMatches(u, r.ctx("pwd"))) return fail("手机号或密码错误");
        JsonObject out = u.deepCopy();
        out.remove("password");
        if (!out.has("picpath")) out.addProperty("picpath", "");
        if (!out.has("doctorid")) out.addProperty("doctorid", 0);
        return ok("", arr(out));
    }

    private JsonObject editUserInfo(StubServer.Req r) {
        JsonArray users = db.rows("users");
        String phone = r.phone();
        JsonObject u = Store.first(users, x -> phone.equals(s(x, "phonenum")));
        if (u == null) return fail("该手机号尚未注册");
        copy(r, u, "alias", "name", "sex", "idnum", "birthday", "provincename", "cityname", "districtname");
        copyInts(r, u, "provinceid", "cityid", "districtid");
        u.addProperty("modifydate", now());
        db.save("users", users);
        return ok("保存成功");
    }

    // ---- system ----

    private JsonObject feedBack(StubServer.Req r) {
        String text = r.str("feedback").trim();
        if (text.isEmpty()) return fail("请填写反馈内容");
        int id = db.nextId("feedback");
        JsonObject row = obj("id", id, "phonenum", r.phone(), "feedback", text, "createdate", now());
        copy(r, row, "contactinfo", "type");
        db.add("feedback", row);
        return withCode(ok("提交成功"), id);
    }

    private JsonObject getUpInfo(StubServer.Req r) {
        int vertype = r.num("vertype", 2);
        JsonArray out = list(objects(ref.getAsJsonArray("updates")), u -> i(u, "vertype") == vertype);
        return ok(out.isEmpty() ? "暂无版本信息" : "", out);
    }

    // ---- baby ----

    private JsonObject getBabyList(StubServer.Req r) {
        String phone = r.phone();
        int id = r.num("babyid", 0);
        JsonArray out = new JsonArray();
        for (JsonObject b : objects(db.rows("babies")))
            if (phone.equals(s(b, "phonenum")) && (id <= 0 || i(b, "id") == id)) out.add(babyJson(b, r.base));
        return ok(out.isEmpty() ? "还没有宝宝信息" : "", out);
    }

    private JsonObject saveBaby(StubServer.Req r, boolean isNew) {
        String phone = r.phone();
        if (user(phone) == null) return fail("该手机号尚未注册");
        LocalDate birthday = date(r.str("birthday"));
        if (isNew || r.has("birthday")) {
            if (birthday == null) return fail("请填写正确的出生日期");
            if (birthday.isAfter(LocalDate.now())) return fail("出生日期不能晚于今天");
        }
        if ((isNew || r.has("name")) && r.str("name").trim().isEmpty()) return fail("请填写宝宝姓名");
        JsonArray babies = db.rows("babies");
        JsonObject b;
        if (isNew) {
            b = obj("id", db.nextId("babies"), "phonenum", phone, "name", "", "alias", "", "sex", "", "birthday", "",
                    "provinceid", 0, "provincename", "", "cityid", 0, "cityname", "", "districtid", 0, "districtname", "",
                    "hospitalid", 0, "hospitalname", "", "doctorid", 0, "doctorname", "",
                    "ntype", 0, "begindate", "", "enddate", "", "joindate", "", "pic", "", "createdate", now());
            babies.add(b);
        } else {
            int id = r.num("babyid", 0);
            b = Store.first(babies, x -> i(x, "id") == id && phone.equals(s(x, "phonenum")));
            if (b == null) return fail("宝宝不存在");
        }
        copy(r, b, "usrname", "name", "alias", "sex", "provincename", "cityname", "districtname", "hospitalname");
        copyInts(r, b, "provinceid", "cityid", "districtid", "hospitalid");
        if (birthday != null) b.addProperty("birthday", birthday.toString());
        JsonObject h = Store.first(arr(hospitals), x -> i(x, "id") == i(b, "hospitalid"));
        if (h != null) {
            for (String k : new String[] {"hospitalname", "provincename", "cityname", "districtname"})
                if (s(b, k).isEmpty() || k.equals("districtname")) b.addProperty(k, s(h, k));
            for (String k : new String[] {"provinceid", "cityid", "districtid"})
                if (i(b, k) <= 0 || k.equals("districtid")) b.addProperty(k, i(h, k));
        }
        b.addProperty("modifydate", now());
        db.save("babies", babies);
        return withCode(ok("保存成功"), i(b, "id"));
    }

    private JsonObject upBabyPic(StubServer.Req r) throws Exception {
        JsonArray babies = db.rows("babies");
        JsonObject b = ownBaby(babies, r);
        if (b == null) return fail("宝宝不存在");
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(new String(r.body, StandardCharsets.ISO_8859_1).replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return fail("图片数据错误");
        }
        if (jpeg.length == 0) return fail("没有收到图片");
        String name = "files/baby_" + i(b, "id") + ".jpg";
        Files.write(db.file(name).toPath(), jpeg);
        b.addProperty("pic", name.substring("files/".length()));
        b.addProperty("picdate", now());
        db.save("babies", babies);
        return ok("头像上传成功");
    }

    private JsonObject joinDoctor(StubServer.Req r, boolean join) {
        JsonArray babies = db.rows("babies");
        JsonObject b = ownBaby(babies, r);
        if (b == null) return fail("宝宝不存在");
        int docId = r.num("doctorid", 0);
        JsonObject d = doctor(docId);
        if (d == null) return fail("医生不存在");
        if (join && i(b, "doctorid") == docId) return fail("已经关联了该医生");
        if (!join && i(b, "doctorid") != docId) return fail("没有关联该医生");
        b.addProperty("doctorid", join ? docId : 0);
        b.addProperty("doctorname", join ? s(d, "name") : "");
        b.addProperty("doctordate", join ? now() : "");
        db.save("babies", babies);
        return ok(join ? "关联医生成功" : "已取消关联医生");
    }

    // ---- vaccines ----

    private JsonObject getBabyVacList(StubServer.Req r) {
        JsonObject b = ownBaby(db.rows("babies"), r);
        return b == null ? fail("宝宝不存在") : ok("", plan(b));
    }

    private JsonObject vacModify(StubServer.Req r) {
        JsonObject b = ownBaby(db.rows("babies"), r);
        if (b == null) return fail("宝宝不存在");
        int vacid = r.num("vacid", 0), num = r.num("num", 0);
        JsonObject v = vaccine(vacid);
        if (v == null || num < 1 || num > v.getAsJsonArray("doses").size()) return fail("没有该疫苗剂次");
        LocalDateTime act = LocalDateTime.now();
        if (!r.str("actdate").trim().isEmpty()) {
            LocalDate d = date(r.str("actdate"));
            if (d == null) return fail("接种日期格式错误");
            act = d.atStartOfDay();
        }
        if (act.toLocalDate().isAfter(LocalDate.now())) return fail("接种日期不能晚于今天");
        JsonArray recs = db.rows("vacrecords");
        JsonObject rec = Store.first(recs, x -> i(x, "babyid") == i(b, "id") && i(x, "vacid") == vacid && i(x, "num") == num);
        if (rec == null) {
            rec = obj("id", db.nextId("vacrecords"), "babyid", i(b, "id"), "vacid", vacid, "num", num, "agreeusr", 0, "createdate", now());
            recs.add(rec);
        }
        int hid = r.num("hospitalid", 0);
        String hname = r.str("hospitalname").trim();
        rec.addProperty("nstatus", 1);
        rec.addProperty("actdate", act.format(TS));
        rec.addProperty("hospitalid", hid > 0 ? hid : i(b, "hospitalid"));
        rec.addProperty("hospitalname", hname.isEmpty() ? s(b, "hospitalname") : hname);
        rec.addProperty("modifydate", now());
        db.save("vacrecords", recs);
        return ok("修改成功", plan(b));
    }

    private JsonObject getVacdir(StubServer.Req r) {
        int vacid = r.num("vacid", 0);
        JsonArray out = new JsonArray();
        for (JsonObject v : objects(ref.getAsJsonArray("vaccines"))) {
            if (vacid > 0 && i(v, "id") != vacid) continue;
            JsonObject o = v.deepCopy();
            o.remove("doses");
            o.remove("window");
            StringBuilder immpro = new StringBuilder();
            for (JsonElement m : v.getAsJsonArray("doses")) immpro.append(immpro.length() > 0 ? "、" : "").append(ageStr(m.getAsInt()));
            kinds(o, i(v, "ntype"));
            merge(o, obj("vacid", i(v, "id"), "vacname", s(v, "name"), "vacnum", v.getAsJsonArray("doses").size(),
                    "immpro", immpro + "各接种1剂", "isbaby", 1, "isreplace", 0, "nflag", 0, "chiocenum", 0,
                    "provinceid", 0, "provincename", ""));
            out.add(o);
        }
        return ok(out.isEmpty() ? "没有该疫苗的信息" : "", out);
    }

    /** The baby's plan: every dose of the schedule dated from the birthday, overlaid with its records. */
    JsonArray plan(JsonObject b) {
        LocalDate birth = date(s(b, "birthday"));
        List<JsonObject> doses = new ArrayList<>();
        for (JsonObject v : objects(ref.getAsJsonArray("vaccines"))) {
            JsonArray months = v.getAsJsonArray("doses");
            for (int k = 0; k < months.size(); k++) doses.add(obj("v", v, "num", k + 1, "month", months.get(k).getAsInt()));
        }
        doses.sort(Comparator.comparingInt(x -> i(x, "month")));
        List<JsonObject> recs = objects(db.rows("vacrecords"));
        long phone = s(b, "phonenum").matches("\\d{1,18}") ? Long.parseLong(s(b, "phonenum")) : 0;
        JsonArray out = new JsonArray();
        int srl = 0;
        for (JsonObject d : doses) {
            JsonObject v = d.getAsJsonObject("v");
            int month = i(d, "month"), num = i(d, "num"), vacid = i(v, "id");
            LocalDate begin = birth.plusMonths(month), end = birth.plusMonths(month + Math.max(1, i(v, "window")));
            JsonObject row = obj("id", i(b, "id") * 1000 + ++srl, "babyid", i(b, "id"), "phonenum", phone,
                    "ntype", i(v, "ntype"), "vacid", vacid, "srl", srl, "num", num, "numstr", "第" + num + "剂",
                    "begindate", ts(begin), "enddate", ts(end), "etddate", ts(begin), "chiocenum", 0, "actdate", "",
                    "hospitalid", i(b, "hospitalid"), "hospitalname", s(b, "hospitalname"),
                    "agelistid", ageId(month), "agestr", ageStr(month),
                    "provinceid", i(b, "provinceid"), "provincename", s(b, "provincename"),
                    "createdate", s(b, "createdate"), "modifydate", s(b, "modifydate"),
                    "vacname", s(v, "name"), "intro", s(v, "intro"), "prevent", s(v, "prevent"),
                    "factory_name", s(v, "factory_name"), "agreeusr", 0,
                    "nstatus", end.isBefore(LocalDate.now()) ? 3 : 0);
            kinds(row, i(v, "ntype"));
            JsonObject rec = Store.first(arr(recs), x -> i(x, "babyid") == i(b, "id") && i(x, "vacid") == vacid && i(x, "num") == num);
            if (rec != null) for (String k : new String[] {"nstatus", "actdate", "etddate", "hospitalid", "hospitalname", "agreeusr", "modifydate"})
                if (rec.has(k)) row.add(k, rec.get(k));
            out.add(row);
        }
        return out;
    }

    private static void kinds(JsonObject o, int ntype) {
        boolean free = ntype == 1;
        merge(o, obj("elect", free ? 0 : 1, "electStr", free ? "必选" : "自选", "free", free ? 0 : 1, "freestr", free ? "免费" : "自费"));
    }

    private int ageId(int month) {
        int id = 0;
        for (JsonObject a : objects(ref.getAsJsonArray("agelist"))) if (i(a, "month") <= month) id = i(a, "agelistid");
        return id;
    }

    private String ageStr(int month) {
        for (JsonObject a : objects(ref.getAsJsonArray("agelist"))) if (i(a, "agelistid") == ageId(month)) return s(a, "agestr");
        return month + "月龄";
    }

    // ---- growth ----

    private JsonObject getBabyHealthRec(StubServer.Req r) {
        JsonObject b = ownBaby(db.rows("babies"), r);
        if (b == null) return fail("宝宝不存在");
        JsonObject st = stage(b, r.num("stageid", -1));
        if (st == null) return ok("没有该阶段的记录", null);
        JsonObject rec = db.first("growth", x -> i(x, "babyid") == i(b, "id") && i(x, "stageid") == i(st, "stageid"));
        JsonObject row = st.deepCopy();
        row.addProperty("babyid", i(b, "id"));
        row.addProperty("recid", rec == null ? 0 : i(rec, "recid"));
        for (String k : new String[] {"height", "weight", "headlenth"}) row.addProperty(k, rec == null ? 0.0 : rec.get(k).getAsDouble());
        return ok("", arr(row));
    }

    private JsonObject regHealthRec(StubServer.Req r) {
        JsonObject b = ownBaby(db.rows("babies"), r);
        if (b == null) return fail("宝宝不存在");
        JsonObject st = stage(b, r.num("stageid", -1));
        if (st == null) return fail("成长阶段不存在");
        int stageid = i(st, "stageid");
        double height = r.dbl("height", 0), weight = r.dbl("weight", 0), head = r.dbl("headlenth", 0);
        if (height <= 0 || weight <= 0) return fail("请填写正确的身高和体重");
        JsonArray recs = db.rows("growth");
        int recid = r.num("recid", -1);
        Predicate<JsonObject> mine = x -> i(x, "babyid") == i(b, "id");
        JsonObject rec = Store.first(recs, recid > 0 ? mine.and(x -> i(x, "recid") == recid) : mine.and(x -> i(x, "stageid") == stageid));
        if (rec == null && recid > 0) return fail("记录不存在");
        if (rec == null) {
            rec = obj("recid", db.nextId("growth"), "babyid", i(b, "id"), "phonenum", s(b, "phonenum"), "createdate", now());
            recs.add(rec);
        }
        merge(rec, obj("stageid", stageid, "stagestr", s(st, "stagestr"), "height", height, "weight", weight,
                "headlenth", head, "modifydate", now()));
        db.save("growth", recs);
        return withCode(ok("保存成功"), i(rec, "recid"));
    }

    /** Stage by id (none for an id out of range, such as 0); a negative id (none kept yet) means the stage of the baby's current age. */
    JsonObject stage(JsonObject b, int stageid) {
        List<JsonObject> stages = objects(ref.getAsJsonArray("stages"));
        if (stageid >= 0) return Store.first(arr(stages), x -> i(x, "stageid") == stageid);
        long months = Period.between(date(s(b, "birthday")), LocalDate.now()).toTotalMonths();
        JsonObject cur = stages.get(0);
        for (JsonObject st : stages) if (i(st, "month") <= months) cur = st;
        return cur;
    }

    // ---- doctors ----

    private JsonObject getDoctorList(StubServer.Req r) {
        int id = r.num("doctorid", 0);
        String key = r.str("doctorkey").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : doctors()) {
            String text = s(d, "name") + s(d, "hospitalname") + s(d, "title") + s(d, "label") + s(d, "hospitaldept") + s(d, "skill");
            if (id > 0 ? i(d, "id") == id : text.contains(key)) found.add(d);
        }
        return ok("", page(found, r.num("index", 0), r.num("count", 10)));
    }

    private JsonObject getDoctorInfo(StubServer.Req r) {
        JsonObject d = doctor(r.num("doctorid", 0));
        return d == null ? ok("没有该医生的信息", null) : ok("", arr(d));
    }

    private List<JsonObject> doctors() {
        List<JsonObject> babies = objects(db.rows("babies"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : objects(ref.getAsJsonArray("doctors"))) {
            JsonObject o = d.deepCopy();
            JsonObject h = Store.first(arr(hospitals), x -> i(x, "id") == i(d, "hospitalid"));
            if (h != null) for (String k : new String[] {"hospitalname", "provincename", "cityname", "districtname"}) o.addProperty(k, s(h, k));
            int linked = 0;
            for (JsonObject b : babies) if (i(b, "doctorid") == i(d, "id")) linked++;
            out.add(merge(o, obj("doctorid", i(d, "id"), "docid", i(d, "id"), "doctorname", s(d, "name"),
                    "doctortitle", s(d, "title"), "doctorlabel", s(d, "label"), "num", linked)));
        }
        return out;
    }

    private JsonObject doctor(int id) {
        return Store.first(arr(doctors()), x -> i(x, "id") == id);
    }

    // ---- knowledge ----

    private JsonObject getKbList(StubServer.Req r) {
        int classid = r.num("classid", 0);
        String key = r.str("title").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles())
            if ((classid <= 0 || i(a, "classid") == classid) && (s(a, "title") + s(a, "details")).contains(key)) {
                a.remove("details");
                found.add(a);
            }
        return ok("", page(found, r.num("index", 0), r.num("count", 10)));
    }

    private JsonObject getKbListDetail(StubServer.Req r) {
        int id = r.num("listid", 0);
        JsonObject a = Store.first(arr(articles()), x -> i(x, "id") == id);
        return a == null ? ok("没有找到该文章", null) : ok("", arr(a));
    }

    private List<JsonObject> articles() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : objects(ref.getAsJsonArray("articles"))) {
            JsonObject c = Store.first(ref.getAsJsonArray("kbclasses"), x -> i(x, "id") == i(a, "classid"));
            String first = s(a, "details").split("\r\n")[0];
            out.add(merge(a.deepCopy(), obj("ids", i(a, "id"), "classname", c == null ? "" : s(c, "name"),
                    "summary", first.length() > 40 ? first.substring(0, 40) + "…" : first)));
        }
        return out;
    }

    // ---- IM token and membership ----

    private JsonObject getBabyToken(StubServer.Req r) {
        JsonObject b = ownBaby(db.rows("babies"), r);
        if (b == null) return fail("宝宝不存在");
        String uid = "WXBB_" + i(b, "id");
        return ok("", arr(obj("userid", uid, "babyid", i(b, "id"), "name", s(b, "name"),
                "token", md5(uid + "|" + s(b, "createdate")))));
    }

    private JsonObject getMembership(StubServer.Req r) {
        JsonObject b = ownBaby(db.rows("babies"), r);
        if (b == null) return fail("宝宝不存在");
        JsonObject m = ref.getAsJsonObject("membership");
        LocalDateTime begin = LocalDateTime.now();
        JsonObject order = obj("ordernumber", db.nextId("vip"), "babyid", i(b, "id"), "phonenum", s(b, "phonenum"),
                "amount", m.get("memberprice").getAsDouble(), "begindate", begin.format(TS),
                "enddate", begin.plusMonths(i(m, "months")).format(TS), "paid", false, "createdate", now());
        db.add("vip", order);
        return ok("", arr(merge(order.deepCopy(), obj("memberprice", m.get("memberprice").getAsDouble(),
                "agreement", s(m, "agreement"), "paybackaddress", "", "ntype", i(b, "ntype")))));
    }

    private JsonObject regPay(StubServer.Req r) {
        JsonArray babies = db.rows("babies");
        JsonObject b = ownBaby(babies, r);
        if (b == null) return fail("宝宝不存在");
        double amount = r.dbl("amount", 0);
        if (amount <= 0) return fail("支付金额错误");
        JsonObject m = ref.getAsJsonObject("membership");
        JsonArray orders = db.rows("vip");
        int no = r.num("ordernumber", 0);
        JsonObject order = Store.first(orders, x -> i(x, "ordernumber") == no && i(x, "babyid") == i(b, "id"));
        if (order == null) {
            order = obj("ordernumber", db.nextId("vip"), "babyid", i(b, "id"), "phonenum", s(b, "phonenum"), "createdate", now());
            orders.add(order);
        }
        LocalDate begin = date(r.str("begindate"));
        LocalDate end = date(r.str("enddate"));
        begin = begin != null ? begin : LocalDate.now();
        end = end != null && end.isAfter(begin) ? end : begin.plusMonths(i(m, "months"));
        merge(order, obj("amount", amount, "payment", r.str("payment"), "account", r.str("account"),
                "begindate", ts(begin), "enddate", ts(end), "paid", true, "paydate", now()));
        db.save("vip", orders);
        if (i(b, "ntype") != 1) b.addProperty("joindate", now());
        merge(b, obj("ntype", 1, "begindate", ts(begin), "enddate", ts(end)));
        db.save("babies", babies);
        return withCode(ok("会员开通成功"), i(order, "ordernumber"));
    }

    // ---- helpers ----

    private JsonObject user(String phone) {
        return db.first("users", u -> phone.equals(s(u, "phonenum")));
    }

    private static boolean pwdMatches(JsonObject user, String given) {
        String stored = s(user, "password");
        return !given.isEmpty() && (stored.equalsIgnoreCase(given.trim()) || stored.equalsIgnoreCase(md5(given)));
    }

    /** The baby named by babyid, if it belongs to the sent phone (or no phone was sent). */
    private static JsonObject ownBaby(JsonArray babies, StubServer.Req r) {
        int id = r.num("babyid", 0);
        String phone = r.phone().equals("0") ? "" : r.phone();
        return Store.first(babies, b -> i(b, "id") == id && (phone.isEmpty() || phone.equals(s(b, "phonenum"))));
    }

    private JsonObject vaccine(int id) {
        return Store.first(ref.getAsJsonArray("vaccines"), x -> i(x, "id") == id);
    }

    static JsonObject babyJson(JsonObject b, String base) {
        JsonObject o = b.deepCopy();
        o.remove("pic");
        o.addProperty("babyid", i(b, "id"));
        o.addProperty("babyId", i(b, "id"));
        o.addProperty("birthday", ts(date(s(b, "birthday"))));
        o.addProperty("picpath", s(b, "pic").isEmpty() ? "" : base + "/files/" + s(b, "pic"));
        return o;
    }

    /** A filter value matches when it was not sent, is empty or "全部", or equals the row's. */
    private static boolean like(StubServer.Req r, JsonObject row, String key) {
        String want = r.str(key).trim();
        return want.isEmpty() || want.equals("全部") || want.equals(s(row, key));
    }

    private static JsonArray page(List<JsonObject> rows, int index, int count) {
        count = count > 0 ? count : 10;
        return arr(rows.subList(Math.min(rows.size(), Math.max(0, index) * count), Math.min(rows.size(), (Math.max(0, index) + 1) * count)));
    }

    private static void copy(StubServer.Req r, JsonObject to, String... keys) {
        for (String k : keys) if (r.has(k)) to.addProperty(k, r.str(k).trim());
    }

    private static void copyInts(StubServer.Req r, JsonObject to, String... keys) {
        for (String k : keys) if (r.has(k)) to.addProperty(k, r.num(k, 0));
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds an object from key, value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, String.valueOf(v));
        }
        return o;
    }

    private static JsonObject merge(JsonObject to, JsonObject from) {
        from.entrySet().forEach(e -> to.add(e.getKey(), e.getValue()));
        return to;
    }

    private static JsonArray arr(JsonObject... rows) {
        return arr(List.of(rows));
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static JsonArray list(List<JsonObject> rows, Predicate<JsonObject> p) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) if (p.test(o)) a.add(o.deepCopy());
        return a;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static LocalDate date(String text) {
        String[] p = text.trim().split("[ T]")[0].replace('/', '-').split("-");
        try {
            return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String ts(LocalDate d) {
        return d == null ? "" : d.atStartOfDay().format(TS);
    }

    private static String now() {
        return LocalDateTime.now().format(TS);
    }

    private static String sixDigits() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
