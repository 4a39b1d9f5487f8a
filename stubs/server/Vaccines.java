// Stand-in for the app's backend: the newer vaccination and growth calls (sent by
// HttpUtil as form fields to <base>/<method>): the dashboard's next vaccination and the local weather,
// the plan book and the vaccination records, changing or cancelling a dose, the informed consent (its
// web page and the signature), the vaccination points' booking slots and the bookings, the growth
// diary with its photos (and the picture store they are uploaded to) and the growth standards. The
// plan is the legacy calls' plan (Legacy.plan) over the shared vacrecords table. Replies use
// StubServer.answer.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.Legacy.date;
import static server.Legacy.i;
import static server.Legacy.obj;
import static server.Legacy.s;
import static server.StubServer.answer;

final class Vaccines {
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private final StubServer srv;
    private final Store db;
    private final JsonObject ref;
    private final Legacy legacy;

    Vaccines(StubServer srv) {
        this.srv = srv;
        this.db = srv.store;
        this.ref = srv.ref;
        this.legacy = new Legacy(srv);
    }

    void register() {
        srv.routeNew("GetBabyWithVacNextInjectDate", this::nextInject);
        srv.routeNew("GetVaccincePlanBook", this::planBook);
        srv.routeNew("GetVaccineInjectRecords", this::injectRecords);
        srv.routeNew("VacModify", this::vacModify);
        srv.routeNew("VacCancel", this::vacCancel);
        srv.routeNew("CheckAgreement", this::checkAgreement);
        srv.routeNew("InformedConsent", this::consentPage);
        srv.routeNew("hospitalSchedule", this::hospitalSchedule);
        srv.routeNew("hosVacDir", this::hosVacDir);
        srv.routeNew("submitAppointInQueue", r -> book(r, 1));
        srv.routeNew("submitSecondCategoryVaccineAppointment", r -> book(r, 2));
        srv.routeNew("RegBabyRec", this::regBabyRec);
        srv.routeNew("GetBabyRec", this::getBabyRec);
        srv.routeNew("GetGrowStage", this::getGrowStage);
        srv.routeNew("GetWeather", this::weather);
        srv.routeNew("GetUserAgreement", r -> answer(1, "", ref.getAsJsonObject("useragreement").deepCopy()));
    }

    private static JsonObject refuse(String message) {
        return answer(0, message, null);
    }

    // ---- the plan ----

    /** data {nextInjectDate, leftdays, vaclist: the doses due that day}: the earliest pending dose from today on. */
    private JsonObject nextInject(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        LocalDate today = LocalDate.now(), next = null;
        List<JsonObject> pending = new ArrayList<>();
        for (JsonElement e : legacy.plan(b)) {
            JsonObject d = e.getAsJsonObject();
            if (i(d, "nstatus") != 0) continue;
            pending.add(d);
            LocalDate due = date(s(d, "etddate"));
            LocalDate day = due.isBefore(today) ? today : due;
            if (next == null || day.isBefore(next)) next = day;
        }
        JsonArray due = new JsonArray();
        for (JsonObject d : pending) {
            LocalDate day = date(s(d, "etddate"));
            if (!(day.isBefore(today) ? today : day).isAfter(next)) due.add(d);
        }
        if (next == null) return answer(1, "暂无待接种的疫苗", obj("nextInjectDate", "", "leftdays", 0, "vaclist", due));
        return answer(1, "", obj("nextInjectDate", next.atStartOfDay().format(TS),
                "leftdays", ChronoUnit.DAYS.between(today, next), "vaclist", due));
    }

    /** [{AgeName, DatePeriod, DateList: [{ExpectedInjectDate, VacList}]}]: the plan by age, each age by planned day. */
    private JsonObject planBook(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        Map<String, List<JsonObject>> ages = new LinkedHashMap<>();
        for (JsonElement e : legacy.plan(b)) ages.computeIfAbsent(s(e.getAsJsonObject(), "agestr"), k -> new ArrayList<>()).add(e.getAsJsonObject());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> age : ages.entrySet()) {
            LocalDate from = null, to = null;
            Map<String, JsonArray> days = new TreeMap<>();
            for (JsonObject d : age.getValue()) {
                LocalDate begin = date(s(d, "begindate")), end = date(s(d, "enddate"));
                from = from == null || begin.isBefore(from) ? begin : from;
                to = to == null || end.isAfter(to) ? end : to;
                days.computeIfAbsent(s(d, "etddate").substring(0, 10), k -> new JsonArray()).add(d);
            }
            JsonArray dateList = new JsonArray();
            days.forEach((day, list) -> dateList.add(obj("ExpectedInjectDate", day, "VacList", list)));
            out.add(obj("AgeName", age.getKey(), "DatePeriod", from + "至" + to, "DateList", dateList));
        }
        return answer(1, "", out);
    }

    /** [{vacrecid, vacname, fstationname, days, wd}]: the doses given, the latest first (wd 1 Sunday to 7 Saturday). */
    private JsonObject injectRecords(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        List<JsonObject> given = new ArrayList<>();
        for (JsonElement e : legacy.plan(b)) if (i(e.getAsJsonObject(), "nstatus") == 1) given.add(e.getAsJsonObject());
        given.sort((x, y) -> s(y, "actdate").compareTo(s(x, "actdate")));
        JsonArray out = new JsonArray();
        for (JsonObject d : given) {
            JsonObject rec = record(i(b, "id"), i(d, "vacid"), i(d, "num"));
            LocalDate day = date(s(d, "actdate"));
            out.add(obj("vacrecid", rec == null ? 0 : i(rec, "id"), "vacname", s(d, "vacname") + " " + s(d, "numstr"),
                    "fstationname", s(d, "hospitalname"), "days", day.toString(), "wd", day.getDayOfWeek().getValue() % 7 + 1,
                    "vacid", i(d, "vacid"), "num", i(d, "num")));
        }
        return answer(1, out.isEmpty() ? "还没有接种记录" : "", out);
    }

    /**
     * A planned dose on the date and at the point sent: a date up to today records it as given then
     * and there, a later one moves the planned date (and point).
     */
    private JsonObject vacModify(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        JsonObject dose = dose(b, r);
        if (dose == null) return refuse("没有该疫苗剂次");
        if (i(dose, "nstatus") == 1) return refuse("该剂次已经接种");
        if (i(dose, "nstatus") == 2) return refuse("该疫苗已被替代");
        LocalDate day = date(r.str("actdate"));
        if (day == null) return refuse("请选择接种日期");
        int hid = r.num("hospitalid", 0);
        JsonObject h = hid > 0 ? Store.first(arr(legacy.hospitals), x -> i(x, "id") == hid) : null;
        if (hid > 0 && h == null) return refuse("接种点不存在");
        boolean given = !day.isAfter(LocalDate.now());
        if (given && day.isBefore(date(s(b, "birthday")))) return refuse("接种日期不能早于出生日期");
        JsonArray recs = db.rows("vacrecords");
        JsonObject rec = recordIn(recs, i(b, "id"), i(dose, "vacid"), i(dose, "num"));
        if (rec == null) {
            rec = obj("id", db.nextId("vacrecords"), "babyid", i(b, "id"), "vacid", i(dose, "vacid"), "num", i(dose, "num"),
                    "agreeusr", 0, "createdate", now());
            recs.add(rec);
        }
        if (given) {
            rec.addProperty("nstatus", 1);
            rec.addProperty("actdate", day.atStartOfDay().format(TS));
        } else {
            rec.addProperty("etddate", day.atStartOfDay().format(TS));
        }
        if (h != null) {
            rec.addProperty("hospitalid", hid);
            rec.addProperty("hospitalname", s(h, "name"));
        }
        rec.addProperty("modifydate", now());
        db.save("vacrecords", recs);
        return answer(1, given ? "接种记录已保存" : "接种计划已修改", null);
    }

    /** Takes back a recorded dose: it is planned again. */
    private JsonObject vacCancel(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        JsonObject dose = dose(b, r);
        if (dose == null) return refuse("没有该疫苗剂次");
        JsonArray recs = db.rows("vacrecords");
        JsonObject rec = recordIn(recs, i(b, "id"), i(dose, "vacid"), i(dose, "num"));
        if (rec == null || i(rec, "nstatus") != 1) return refuse("该剂次还没有接种记录");
        rec.remove("nstatus");
        rec.remove("actdate");
        rec.addProperty("canceldate", now());
        rec.addProperty("modifydate", now());
        db.save("vacrecords", recs);
        return answer(1, "已取消接种记录", null);
    }

    // ---- informed consent ----

    private JsonObject checkAgreement(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        JsonObject dose = dose(b, r);
        if (dose == null) return refuse("没有该疫苗剂次");
        if (i(dose, "agreeusr") == 1) return refuse("知情同意书已签署");
        JsonArray recs = db.rows("vacrecords");
        JsonObject rec = recordIn(recs, i(b, "id"), i(dose, "vacid"), i(dose, "num"));
        if (rec == null) {
            rec = obj("id", db.nextId("vacrecords"), "babyid", i(b, "id"), "vacid", i(dose, "vacid"), "num", i(dose, "num"), "createdate", now());
            recs.add(rec);
        }
        rec.addProperty("agreeusr", 1);
        rec.addProperty("agreedate", now());
        rec.addProperty("agreephone", phone(r));
        db.save("vacrecords", recs);
        return answer(1, "知情同意书已签署", null);
    }

    /** The consent page of a dose (a GET from the app's web view), with whether and when it was signed. */
    private JsonObject consentPage(StubServer.Req r) {
        JsonObject b = baby(r);
        JsonObject dose = b == null ? null : dose(b, r);
        JsonObject c = ref.getAsJsonObject("consent");
        if (dose == null) return StubServer.page(html(s(c, "title"), "<p>没有找到该宝宝的这一剂疫苗。</p>"));
        JsonObject v = Store.first(ref.getAsJsonArray("vaccines"), x -> i(x, "id") == i(dose, "vacid"));
        JsonObject rec = record(i(b, "id"), i(dose, "vacid"), i(dose, "num"));
        StringBuilder body = new StringBuilder();
        body.append("<p>受种者：").append(esc(s(b, "name"))).append("</p>")
                .append("<p>疫苗：").append(esc(s(v, "name"))).append(" ").append(esc(s(dose, "numstr")))
                .append("（").append(esc(s(dose, "freestr"))).append("）</p>");
        for (String[] k : new String[][] {{"intro", "简介"}, {"prevent", "预防疾病"}, {"taboo", "禁忌"}, {"effect", "不良反应"}, {"attention", "注意事项"}})
            body.append("<h3>").append(k[1]).append("</h3><p>").append(esc(s(v, k[0]))).append("</p>");
        body.append("<p>").append(esc(s(c, "text"))).append("</p><p id=\"state\">")
                .append(rec != null && i(rec, "agreeusr") == 1 ? "已签署：" + s(rec, "agreedate") : "尚未签署").append("</p>");
        return StubServer.page(html(s(c, "title"), body.toString()));
    }

    // ---- booking ----

    /** [{weekday, dat, schedule: [{pMaM, beginTime, endTime}]}]: the days ahead with the slots still free. */
    private JsonObject hospitalSchedule(StubServer.Req r) {
        int hid = r.num("hospitalId", 0);
        JsonObject plan = schedule(hid);
        if (plan == null) return answer(1, "该接种点暂无排班", new JsonArray());
        JsonArray out = new JsonArray();
        for (int k = 1; k <= i(plan, "days"); k++) {
            LocalDate day = LocalDate.now().plusDays(k);
            JsonArray free = new JsonArray();
            for (JsonObject slot : slots(plan, day))
                if (taken(hid, day, s(slot, "beginTime")) < i(slot, "num"))
                    free.add(obj("pMaM", s(slot, "pMaM"), "beginTime", s(slot, "beginTime"), "endTime", s(slot, "endTime")));
            if (!free.isEmpty()) out.add(obj("weekday", WEEK[day.getDayOfWeek().getValue() - 1], "dat", day.toString(), "schedule", free));
        }
        return answer(1, out.isEmpty() ? "近期没有可预约的时间" : "", out);
    }

    /** [{vacid, vacname, freestr, electStr, nprice}]: the second-category vaccines the point offers. */
    private JsonObject hosVacDir(StubServer.Req r) {
        JsonObject plan = schedule(r.num("hospitalId", 0));
        JsonArray out = new JsonArray();
        if (plan != null) for (JsonElement id : plan.getAsJsonArray("vaccines")) {
            JsonObject v = Store.first(ref.getAsJsonArray("vaccines"), x -> i(x, "id") == id.getAsInt());
            out.add(obj("vacid", i(v, "id"), "vacname", s(v, "name"), "freestr", "自费", "electStr", "自选",
                    "ntype", i(v, "ntype"), "factory_name", s(v, "factory_name"), "nprice", v.get("nprice").getAsDouble()));
        }
        return answer(1, out.isEmpty() ? "该接种点暂无二类疫苗" : "", out);
    }

    /** A booking of a free slot: category 1 queues for the free vaccines, 2 for a second-category one (vacId, optional). */
    private JsonObject book(StubServer.Req r, int category) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        int hid = r.num("hospitalid", 0);
        JsonObject plan = schedule(hid);
        if (plan == null) return refuse("该接种点暂无排班");
        LocalDate day = date(r.str("dat"));
        if (day == null || !day.isAfter(LocalDate.now()) || day.isAfter(LocalDate.now().plusDays(i(plan, "days"))))
            return refuse("请选择可预约的日期");
        String begin = r.str("sTime").trim();
        JsonObject slot = null;
        for (JsonObject x : slots(plan, day))
            if (s(x, "beginTime").equals(begin) && s(x, "endTime").equals(r.str("eTime").trim()) && s(x, "pMaM").equals(r.str("pMaM").trim())) slot = x;
        if (slot == null) return refuse("该时间段不可预约");
        if (taken(hid, day, begin) >= i(slot, "num")) return refuse("该时间段已约满，请选择其他时间");
        if (db.first("appointments", x -> i(x, "babyid") == i(b, "id") && day.toString().equals(s(x, "dat")) && i(x, "nstatus") == 0) != null)
            return refuse("宝宝当天已有预约");
        JsonObject v = null;
        if (category == 2 && r.has("vacId")) {
            int vacid = r.num("vacId", 0);
            boolean offered = false;
            for (JsonElement id : plan.getAsJsonArray("vaccines")) offered |= id.getAsInt() == vacid;
            if (!offered) return refuse("该接种点不提供这种疫苗");
            v = Store.first(ref.getAsJsonArray("vaccines"), x -> i(x, "id") == vacid);
        }
        JsonObject h = Store.first(arr(legacy.hospitals), x -> i(x, "id") == hid);
        int id = db.nextId("appointments");
        JsonObject a = obj("id", id, "orderno", "YY" + day.toString().replace("-", "") + String.format("%05d", id),
                "phonenum", s(b, "phonenum"), "babyid", i(b, "id"), "babyname", s(b, "name"), "category", category,
                "hospitalid", hid, "hname", s(h, "name"), "dat", day.toString(), "wd", WEEK[day.getDayOfWeek().getValue() - 1],
                "pMaM", s(slot, "pMaM"), "sTime", begin, "eTime", s(slot, "endTime"),
                "vacId", v == null ? 0 : i(v, "id"), "vacname", v == null ? (category == 1 ? "免费疫苗" : "") : s(v, "name"),
                "price", v == null ? 0.0 : v.get("nprice").getAsDouble(), "nstatus", 0, "nstatustxt", "待接种", "createdate", now());
        db.add("appointments", a);
        return answer(1, "预约成功", a);
    }

    private JsonObject schedule(int hospitalId) {
        for (JsonElement e : ref.getAsJsonArray("vacschedules"))
            for (JsonElement h : e.getAsJsonObject().getAsJsonArray("hospitals"))
                if (h.getAsInt() == hospitalId) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> slots(JsonObject plan, LocalDate day) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray week = plan.getAsJsonObject("week").getAsJsonArray(String.valueOf(day.getDayOfWeek().getValue()));
        if (week != null) week.forEach(x -> out.add(x.getAsJsonObject()));
        return out;
    }

    private int taken(int hospitalId, LocalDate day, String begin) {
        int n = 0;
        for (JsonElement e : db.rows("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "hospitalid") == hospitalId && day.toString().equals(s(a, "dat")) && begin.equals(s(a, "sTime")) && i(a, "nstatus") == 0) n++;
        }
        return n;
    }

    // ---- growth diary and pictures ----

    /** The picture store: the raw body is the file, key and token (an upload token given by GetQLUPToken) in the query. */
    private JsonObject regBabyRec(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        String des = r.str("des").trim();
        if (des.isEmpty()) return refuse("请填写成长记录的内容");
        JsonObject st = legacy.stage(b, r.num("stageid", 0) > 0 ? r.num("stageid", 0) : -1);
        if (st == null) return refuse("成长阶段不存在");
        JsonArray imgs = new JsonArray();
        for (String key : r.str("imgs").split(",")) {
            if (key.trim().isEmpty()) continue;
            if (db.first("uploads", x -> key.trim().equals(s(x, "key"))) == null) return refuse("图片未上传：" + key.trim());
            imgs.add(key.trim());
        }
        JsonArray recs = db.rows("babyrecs");
        int id = r.num("babyrecid", -1);
        JsonObject rec = id > 0 ? Store.first(recs, x -> i(x, "babyrecid") == id && i(x, "babyid") == i(b, "id")) : null;
        if (id > 0 && rec == null) return refuse("成长记录不存在");
        if (rec == null) {
            rec = obj("babyrecid", db.nextId("babyrecs"), "babyid", i(b, "id"), "phonenum", s(b, "phonenum"), "rectime", now());
            recs.add(rec);
        }
        rec.addProperty("stageid", i(st, "stageid"));
        rec.addProperty("stagestr", s(st, "stagestr"));
        rec.addProperty("des", des);
        rec.add("imgs", imgs);
        rec.addProperty("modifydate", now());
        db.save("babyrecs", recs);
        return answer(1, "成长记录已保存", diary(rec, r.base));
    }

    /** [GrowthDynamicInfo]: the baby's diary of the stage (all stages when none is sent), the latest first. */
    private JsonObject getBabyRec(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        int stage = r.num("stageid", -1);
        JsonObject st = stage > 0 ? legacy.stage(b, stage) : null;
        JsonArray out = new JsonArray();
        JsonArray recs = db.rows("babyrecs");
        for (int k = recs.size() - 1; k >= 0; k--) {
            JsonObject rec = recs.get(k).getAsJsonObject();
            if (i(rec, "babyid") == i(b, "id") && (st == null || i(rec, "stageid") == i(st, "stageid"))) out.add(diary(rec, r.base));
        }
        return answer(1, out.isEmpty() ? "还没有成长记录" : "", out);
    }

    private static JsonObject diary(JsonObject rec, String base) {
        StringBuilder imgs = new StringBuilder();
        for (JsonElement k : rec.getAsJsonArray("imgs")) imgs.append(base).append("/files/").append(k.getAsString()).append(",");
        LocalDateTime t = LocalDateTime.parse(s(rec, "rectime"), TS);
        return obj("babyrecid", i(rec, "babyrecid"), "des", s(rec, "des"), "imgs", imgs.toString(), "rectime", s(rec, "rectime"),
                "recdate", t.toLocalDate().toString(), "year", t.getYear(), "month", t.getMonthValue(), "day", t.getDayOfMonth(),
                "stageid", i(rec, "stageid"), "stagestr", s(rec, "stagestr"));
    }

    /** [GrowthStandardInfo]: the stage sent, or the baby's stage now (stageid -1). */
    private JsonObject getGrowStage(StubServer.Req r) {
        JsonObject b = baby(r);
        if (b == null) return refuse("宝宝不存在");
        JsonObject st = legacy.stage(b, r.num("stageid", 0) > 0 ? r.num("stageid", 0) : -1);
        return st == null ? answer(1, "没有该阶段的发育标准", new JsonArray()) : answer(1, "", arr(List.of(st.deepCopy())));
    }

    /** Today's weather of the city whose name starts with the one sent, from its monthly normals. */
    private JsonObject weather(StubServer.Req r) {
        String city = r.str("city").trim();
        if (city.isEmpty()) return refuse("请提供城市");
        for (Map.Entry<String, JsonElement> e : ref.getAsJsonObject("weather").entrySet()) {
            if (!e.getKey().startsWith(city)) continue;
            JsonObject w = e.getValue().getAsJsonObject();
            int m = LocalDate.now().getMonthValue() - 1;
            int low = w.getAsJsonArray("low").get(m).getAsInt(), high = w.getAsJsonArray("high").get(m).getAsInt();
            return answer(1, "", obj("city", e.getKey(), "date", LocalDate.now().toString(), "weather", w.getAsJsonArray("sky").get(m).getAsString(),
                    "low", low, "high", high, "temperature", low + "~" + high + "℃"));
        }
        return refuse("暂无" + city + "的天气");
    }

    // ---- helpers ----

    /** The caller's phone: by the session token when one is sent, else the phone sent. */
    private String phone(StubServer.Req r) {
        String token = r.str("token").trim();
        if (!token.isEmpty()) {
            JsonObject session = db.last("sessions", x -> token.equals(s(x, "token")));
            return session == null ? "" : s(session, "phonenum");
        }
        return r.phone();
    }

    /** The baby sent (babyid / babyId), if it belongs to the caller. */
    private JsonObject baby(StubServer.Req r) {
        String phone = phone(r);
        int id = r.num("babyid", 0);
        return phone.isEmpty() ? null : db.first("babies", x -> i(x, "id") == id && phone.equals(s(x, "phonenum")));
    }

    /** The baby's planned dose named by vacid and num. */
    private JsonObject dose(JsonObject b, StubServer.Req r) {
        int vacid = r.num("vacid", 0), num = r.num("num", 0);
        return Store.first(legacy.plan(b), x -> i(x, "vacid") == vacid && i(x, "num") == num);
    }

    private JsonObject record(int babyId, int vacid, int num) {
        return recordIn(db.rows("vacrecords"), babyId, vacid, num);
    }

    private static JsonObject recordIn(JsonArray recs, int babyId, int vacid, int num) {
        return Store.first(recs, x -> i(x, "babyid") == babyId && i(x, "vacid") == vacid && i(x, "num") == num);
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        return LocalDateTime.now().format(TS);
    }
}
