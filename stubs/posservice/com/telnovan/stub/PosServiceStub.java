/*
 * Stand-in for the ChiefPosService backend (SOAP, POST /WSChiefPos.asmx) that every app task talks to.
 * Plain JDK server on 127.0.0.1 that keeps members, cards, points, coupons, wallets, receipts, restaurants,
 * events and the floor directory in memory, loaded at start from posservice-data.txt beside this file,
 * and answers each processing code from that state.
 * Run by itself: java stubs/posservice/com/telnovan/stub/PosServiceStub.java [port|0] [data file]
 */
package com.telnovan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ChiefPosService backend: answers each processing code from its in-memory state.
 */
public class PosServiceStub {

    private static final String DATA_NAME = "posservice-data.txt";
    private static final String DATA_PATH = "stubs/posservice/com/telnovan/stub/" + DATA_NAME;
    private static final String PREFIX_1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><ChiefPosServiceResponse xmlns=\"";
    private static final String PREFIX_2 = "\"><ChiefPosServiceResult>";
    private static final String SUFFIX = "</ChiefPosServiceResult></ChiefPosServiceResponse></soap:Body></soap:Envelope>";
    private static final Pattern NS = Pattern.compile(
            "<(?:[\\w.-]+:)?ChiefPosService\\b[^>]*?\\sxmlns(?::[\\w.-]+)?\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern RECEIVE = Pattern.compile(
            "<(?:[\\w.-]+:)?receiveData[^>]*>(.*?)</(?:[\\w.-]+:)?receiveData>", Pattern.DOTALL);
    private static final Pattern OPEN = Pattern.compile("<([A-Za-z][\\w]*)\\s*(/?)>");
    private static final String[] LOGIN_KEYS = {"grade", "gradeDesc", "netAmt", "rightStartDate", "rightCloseDate",
            "carNo", "eInvoiceCarrier", "birthday", "recommendPhone", "recommendYear", "recommendCount"};
    private static final String[] RECEIPT_TAGS = {"01", "02", "03", "04", "05", "07", "08", "09", "10", "13", "14",
            "17", "18", "19", "20", "21", "22", "23", "24", "25", "26"};

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Map<String, List<Rec>> mData = new LinkedHashMap<String, List<Rec>>();
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, String> mDynamicCodes = new HashMap<String, String>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mOrderSeq;

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the data file found beside this class. */
    public static PosServiceStub start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts the server with the given data file (null = the default one). */
    public static PosServiceStub start(int port, Path dataFile) throws IOException {
        PosServiceStub stub = new PosServiceStub(port, openData(dataFile));
        stub.mServer.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PosServiceStub stub = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println(stub.url());
    }

    private PosServiceStub(int port, Reader data) throws IOException {
        try {
            load(data);
        } finally {
            data.close();
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/WSChiefPos.asmx", this::handle);
    }

    /** Full service address, e.g. http://127.0.0.1:PORT/WSChiefPos.asmx. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/WSChiefPos.asmx";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The code last sent by SMS to this phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** The dynamic member code last issued for this card, or null. */
    public synchronized String dynamicCode(String card) {
        return mDynamicCodes.get(card);
    }

    /** Sets one app data value (e.g. "version") as if the data file held it. */
    public synchronized void setAppValue(String key, String value) {
        for (Rec r : recs("app")) {
            for (String[] p : r.kv) {
                if (p[0].equals(key)) {
                    p[1] = value;
                }
            }
        }
    }

    // ---------------------------------------------------------------- data file

    private static Reader openData(Path dataFile) throws IOException {
        if (dataFile == null) {
            InputStream in = PosServiceStub.class.getResourceAsStream(DATA_NAME);
            if (in != null) {
                return new InputStreamReader(in, StandardCharsets.UTF_8);
            }
            dataFile = Paths.get(DATA_PATH);
        }
        return Files.newBufferedReader(dataFile, StandardCharsets.UTF_8);
    }

    /** Lines "kind: key=value; key=value"; '#' starts a comment line; a repeated key makes a list. */
    private void load(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        Matcher month = Pattern.compile("\\{([MY])([+-]?\\d+)\\}").matcher(sb);
        StringBuffer text = new StringBuffer();
        while (month.find()) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            boolean isMonth = month.group(1).equals("M");
            c.add(isMonth ? java.util.Calendar.MONTH : java.util.Calendar.YEAR, Integer.parseInt(month.group(2)));
            month.appendReplacement(text, new SimpleDateFormat(isMonth ? "yyyyMM" : "yyyy").format(c.getTime()));
        }
        month.appendTail(text);
        for (String line : text.toString().split("\r?\n")) {
            line = line.trim();
            int colon = line.indexOf(':');
            if (line.isEmpty() || line.startsWith("#") || colon < 0) {
                continue;
            }
            Rec r = add(line.substring(0, colon).trim());
            for (String part : line.substring(colon + 1).split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    r.kv.add(new String[]{part.substring(0, eq).trim(), part.substring(eq + 1).trim()});
                }
            }
        }
    }

    private List<Rec> recs(String kind) {
        List<Rec> list = mData.get(kind);
        if (list == null) {
            list = new ArrayList<Rec>();
            mData.put(kind, list);
        }
        return list;
    }

    private Rec add(String kind) {
        Rec r = new Rec();
        recs(kind).add(r);
        return r;
    }

    /** Records of a kind whose keys hold the given values (pairs key, value). */
    private List<Rec> where(String kind, String... keyValues) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : recs(kind)) {
            boolean ok = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                ok &= r.get(keyValues[i]).equals(keyValues[i + 1]);
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    private Rec first(String kind, String... keyValues) {
        List<Rec> list = where(kind, keyValues);
        return list.isEmpty() ? null : list.get(0);
    }

    /** One record of the data file or the state: ordered key/value pairs. */
    private static final class Rec {
        final List<String[]> kv = new ArrayList<String[]>();

        String get(String key) {
            for (String[] p : kv) {
                if (p[0].equals(key)) {
                    return p[1];
                }
            }
            return "";
        }

        List<String> all(String key) {
            List<String> out = new ArrayList<String>();
            for (String[] p : kv) {
                if (p[0].equals(key)) {
                    out.add(p[1]);
                }
            }
            return out;
        }

        long num(String key) {
            return toLong(get(key));
        }

        Rec set(String key, String value) {
            for (String[] p : kv) {
                if (p[0].equals(key)) {
                    p[1] = value;
                    return this;
                }
            }
            kv.add(new String[]{key, value == null ? "" : value});
            return this;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- request / reply

    /** A refusal: T3900 code and T3920 text (never the digits 1 and 4 together). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One element of the lenient <Trans> parse: raw inner text, and children when it holds only elements. */
    private static final class Node {
        final String name;
        final String text;
        final List<Node> kids;

        Node(String name, String text, List<Node> kids) {
            this.name = name;
            this.text = text;
            this.kids = kids;
        }

        /** First descendant with this name (document order), or null. */
        Node find(String tag) {
            for (Node k : kids) {
                if (k.name.equals(tag)) {
                    return k;
                }
                Node n = k.find(tag);
                if (n != null) {
                    return n;
                }
            }
            return null;
        }

        /** Leaf value (entities decoded) of the first such descendant; absent, empty and "null" are all "". */
        String val(String tag) {
            Node n = find(tag);
            return n == null || n.text.trim().equals("null") ? "" : unesc(n.text.trim());
        }

        /** Value of a key/value row T9900{T990001 key, T990002 value} inside, else of a child named key. */
        String field(String key) {
            for (Node k : kids) {
                if (k.name.equals("T9900") && k.val("T990001").equals(key)) {
                    return k.val("T990002");
                }
            }
            return val(key);
        }
    }

    /** Parses a run of elements; null when the text is not only elements (then it is a leaf value). */
    private static List<Node> parse(String s) {
        List<Node> out = new ArrayList<Node>();
        int i = 0;
        while (i < s.length()) {
            if (Character.isWhitespace(s.charAt(i))) {
                i++;
                continue;
            }
            Matcher m = OPEN.matcher(s);
            if (!m.find(i) || m.start() != i) {
                return null;
            }
            String name = m.group(1);
            if (!m.group(2).isEmpty()) {
                out.add(new Node(name, "", new ArrayList<Node>()));
                i = m.end();
                continue;
            }
            String open = "<" + name + ">";
            String close = "</" + name + ">";
            int depth = 1;
            int pos = m.end();
            int end = -1;
            while (depth > 0) {
                int closeAt = s.indexOf(close, pos);
                if (closeAt < 0) {
                    return null;
                }
                int openAt = s.indexOf(open, pos);
                if (openAt >= 0 && openAt < closeAt) {
                    depth++;
                    pos = openAt + open.length();
                } else {
                    depth--;
                    pos = closeAt + close.length();
                    end = closeAt;
                }
            }
            String inner = s.substring(m.end(), end);
            List<Node> kids = parse(inner);
            out.add(new Node(name, inner, kids == null ? new ArrayList<Node>() : kids));
            i = pos;
        }
        return out;
    }

    /** The request: the parsed <Trans> and the raw markup that follows T5509. */
    private static final class Req {
        Node trans;
        String tail = "";

        String val(String tag) {
            return trans.val(tag);
        }

        /** Key/value row of the request (T9900{T990001, T990002}). */
        String kv(String key) {
            return trans.field(key);
        }
    }

    /** Reply builder: elements of the <TransXML> payload, leaf text XML-escaped. */
    private static final class Out {
        final StringBuilder sb = new StringBuilder();

        Out tag(String tag, Object value) {
            sb.append('<').append(tag).append('>').append(esc(String.valueOf(value)))
                    .append("</").append(tag).append('>');
            return this;
        }

        Out open(String tag) {
            sb.append('<').append(tag).append('>');
            return this;
        }

        Out close(String tag) {
            sb.append("</").append(tag).append('>');
            return this;
        }

        Out kv(String key, Object value) {
            return open("T9900").tag("T990001", key).tag("T990002", value).close("T9900");
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
            Matcher ns = NS.matcher(body);
            String payload;
            try {
                payload = dispatch(request(body));
            } catch (Fail f) {
                payload = "<TransXML><T3900>" + f.code + "</T3900><T3920>" + esc(f.getMessage()) + "</T3920></TransXML>";
            } catch (RuntimeException e) {
                payload = "<TransXML><T3900>96</T3900><T3920>系統錯誤，請稍後再試</T3920></TransXML>";
            }
            byte[] out = (PREFIX_1 + (ns.find() ? ns.group(1) : "http://chiefpay.com/") + PREFIX_2
                    + URLEncoder.encode(payload, "UTF-8") + SUFFIX).getBytes(StandardCharsets.US_ASCII);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            ex.close();
        }
    }

    private static Req request(String body) {
        Matcher m = RECEIVE.matcher(body);
        if (!m.find()) {
            throw new Fail("30", "無法解析的請求");
        }
        String text;
        try {
            text = URLDecoder.decode(unesc(m.group(1)).trim(), "UTF-8");
        } catch (Exception e) {
            throw new Fail("30", "無法解析的請求");
        }
        int transStart = text.indexOf("<Trans>");
        int transEnd = text.lastIndexOf("</Trans>");
        String inner = transStart >= 0 && transEnd > transStart ? text.substring(transStart + 7, transEnd) : text;
        Req req = new Req();
        List<Node> kids = parse(inner);
        if (kids == null) {
            // a stray fragment: keep what parses up to T5509 and read the rest as raw markup
            int closeT5509 = inner.indexOf("</T5509>");
            kids = closeT5509 < 0 ? null : parse(inner.substring(0, closeT5509 + 8));
            if (kids == null) {
                throw new Fail("30", "無法解析的請求");
            }
            List<Node> rest = parse(inner.substring(closeT5509 + 8));
            if (rest != null) {
                kids.addAll(rest);
            }
        }
        req.trans = new Node("Trans", inner, kids);
        int closeT5509 = inner.indexOf("</T5509>");
        req.tail = closeT5509 < 0 ? "" : inner.substring(closeT5509 + 8).trim();
        return req;
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized String dispatch(Req req) {
        Out o = new Out();
        String code = req.val("T0300");
        String mode = req.val("T0230");
        switch (code) {
            case "390001":
                if (mode.equals("A")) {
                    sendSms(req, o);
                } else if (mode.equals("F")) {
                    resetPassword(req);
                } else if (mode.equals("L") || mode.equals("K")) {
                    favourite(req, mode.equals("L"));
                } else {
                    throw new Fail("30", "不支援的交易模式");
                }
                break;
            case "392022":
                eWalletPassword(req, o, mode);
                break;
            case "247103":
                couponCatalogue(req, o);
                break;
            case "607090":
                exchange(req);
                break;
            case "217100":
                receipts(req, o);
                break;
            case "340000":
                restaurant(req);
                break;
            case "340010":
                restaurants(req, o);
                break;
            case "270153":
                floorBrand(req, o);
                break;
            case "390010":
                for (Rec r : recs("app")) {
                    for (String[] p : r.kv) {
                        o.kv(p[0], p[1]);
                    }
                }
                break;
            case "390020":
                login(req, o);
                break;
            case "390030":
                cards(req, o);
                break;
            case "390040":
                o.kv("dynamicCardNumber", newDynamicCode(auth(req).get("card")));
                break;
            case "390050":
                sweetMessage(req, o);
                break;
            case "390060":
                eventUser(req, o);
                break;
            case "390070":
                events(req, o, mode);
                break;
            case "247110": {
                Rec m = auth(req);
                o.kv("checkPoint", points(m.get("card"), today(req), null));
                o.kv("voucherPoint", heldDetails(m.get("card"), "", today(req)).size());
                break;
            }
            case "247120":
                shoppingPoints(req, o);
                break;
            case "392030": {
                long sum = 0;
                for (Rec w : where("wallet", "card", auth(req).get("card"))) {
                    sum += w.num("balance");
                }
                o.kv("ewalletPoint", sum);
                break;
            }
            case "607100":
                giveToFriend(req);
                break;
            case "390071":
                auth(req);
                for (Rec t : recs("eventType")) {
                    o.kv(t.get("id"), t.get("name"));
                }
                break;
            case "247104":
                birthdayCoupons(req, o);
                break;
            case "390072":
                auth(req);
                for (Rec c : recs("campaign")) {
                    o.open("T5568").tag("T556803", c.get("title")).tag("T556806", c.get("start") + c.get("end")).close("T5568");
                }
                break;
            case "392040":
                cashCoupons(req, o, mode);
                break;
            case "247130":
                heldCoupons(req, o);
                break;
            case "390080":
                friends(req, o);
                break;
            default:
                throw new Fail("30", "不支援的處理代碼");
        }
        return "<TransXML><T3900>00</T3900>" + o.sb + "</TransXML>";
    }

    /** Member of card T0200 whose login password is T0232 (and login ID T0231 when sent). */
    private Rec auth(Req req) {
        Rec m = first("member", "card", req.val("T0200"));
        String pw = req.val("T0232");
        String id = req.val("T0231");
        if (m == null || pw.isEmpty() || !m.get("pw").equals(pw) || (!id.isEmpty() && !m.get("id").equals(id))) {
            throw new Fail("55", "卡號或密碼錯誤");
        }
        return m;
    }

    private static String today(Req req) {
        String d = req.val("T1300");
        return d.matches("\\d{8}") ? d : new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- members, codes, passwords

    private void sendSms(Req req, Out o) {
        String phone = req.val("T0203");
        if (phone.isEmpty()) {
            throw new Fail("30", "請輸入手機號碼");
        }
        String code = randomDigits(6);
        mSmsCodes.put(phone, code);
        o.tag("T0221", code);
    }

    private void checkSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(mSmsCodes.get(phone))) {
            throw new Fail("55", "驗證碼錯誤");
        }
        mSmsCodes.remove(phone);
    }

    /** 390001/F: with a login ID the member asks for a reset code by SMS; with a code the new password is set. */
    private void resetPassword(Req req) {
        String phone = req.val("T0203");
        String id = req.val("T0231");
        if (!id.isEmpty()) {
            if (phone.isEmpty() || first("member", "phone", phone, "id", id) == null) {
                throw new Fail("25", "查無此會員資料");
            }
            mSmsCodes.put(phone, randomDigits(6));
            return;
        }
        String newPw = req.val("T0248");
        Rec m = first("member", "phone", phone);
        if (m == null) {
            throw new Fail("25", "查無此會員資料");
        }
        if (newPw.isEmpty()) {
            throw new Fail("30", "請輸入新密碼");
        }
        checkSms(phone, req.val("T0221"));
        m.set("pw", newPw);
    }

    /** 392022: MP sets the e-wallet password; F sets it after the SMS code of the member's phone. */
    private void eWalletPassword(Req req, Out o, String mode) {
        Rec m = auth(req);
        String newPw;
        if (mode.equals("MP")) {
            newPw = req.val("T02C7");
        } else if (mode.equals("F")) {
            if (!m.get("phone").equals(req.val("T0203"))) {
                throw new Fail("55", "手機號碼與會員資料不符");
            }
            newPw = req.val("T0248");
            if (!newPw.isEmpty()) {
                checkSms(m.get("phone"), req.val("T0221"));
            }
        } else {
            throw new Fail("30", "不支援的交易模式");
        }
        if (newPw.isEmpty()) {
            throw new Fail("30", "請輸入新密碼");
        }
        m.set("ewalletPw", newPw);
        o.tag("T0200", m.get("ewalletCard"));
    }

    private void login(Req req, Out o) {
        Rec m = first("member", "id", req.val("T0231"));
        String pw = req.val("T0232");
        if (m == null || pw.isEmpty() || !m.get("pw").equals(pw)) {
            throw new Fail("N1", "帳號或密碼錯誤");
        }
        if (m.get("status").equals("N3")) {
            throw new Fail("N3", "帳號失效或尚待開通");
        }
        String card = m.get("card");
        o.tag("T0200", card);
        for (String k : LOGIN_KEYS) {
            o.kv(k, m.get(k));
        }
        o.kv("dynamicCardNumber", newDynamicCode(card));
        o.kv("privacyConfirmed", m.get("privacyConfirmed"));
        Rec gift = first("gift", "card", card);
        if (gift != null) {
            // a gift waiting for the next login is handed out once; bonus points go to the points records
            recs("gift").remove(gift);
            String tag = gift.get("tag");
            o.open(tag);
            for (String[] p : gift.kv) {
                if (p[0].startsWith(tag) && p[0].length() > tag.length()) {
                    o.tag(p[0], p[1]);
                }
            }
            o.close(tag);
            if (gift.get("lucky").equals("Y")) {
                o.tag("T5573", "");
            }
            // T553202 carries two implied decimals, as the app reads it
            long bonus = gift.num("T553202") / 100;
            if (bonus > 0) {
                add("points").set("card", card).set("date", today(req)).set("shop", gift.get("T553206"))
                        .set("amount", "0").set("gained", String.valueOf(bonus)).set("deducted", "0")
                        .set("expiry", gift.get("expiry"));
            }
        }
    }

    private String newDynamicCode(String card) {
        String code;
        do {
            code = randomDigits(16);
        } while (mDynamicCodes.containsValue(code));
        mDynamicCodes.put(card, code);
        return code;
    }

    private void cards(Req req, Out o) {
        Rec m = auth(req);
        o.open("T0299").tag("T029901", m.get("card")).tag("T029902", m.get("category")).tag("T029903", "")
                .tag("T029905", m.get("expiry")).tag("T029908", m.get("birthday")).close("T0299");
        for (Rec c : where("child", "main", m.get("card"))) {
            o.open("T0299").tag("T029901", c.get("card")).tag("T029902", c.get("category"))
                    .tag("T029903", c.get("label")).tag("T029905", c.get("expiry"))
                    .tag("T029908", c.get("birthday")).close("T0299");
        }
    }

    private void sweetMessage(Req req, Out o) {
        Rec m = auth(req);
        String birthday = m.get("birthday");
        boolean birthMonth = birthday.length() >= 6 && today(req).substring(4, 6).equals(birthday.substring(4, 6));
        Rec s = birthMonth ? first("sweet", "when", "birthday") : null;
        if (s == null) {
            s = first("sweet", "when", "always");
        }
        o.kv("sweetMessage", s == null ? "" : s.get("text").replace("{name}", m.get("name")));
    }

    // ---------------------------------------------------------------- points and coupons

    /**
     * Points of a card still valid on the day: the records in date order, gained points grouped by expiry, each
     * deduction taken from the points still valid on its own date, the earliest expiry first. Fills buckets
     * (expiry -> points left) when given.
     */
    private long points(String card, String day, TreeMap<String, Long> buckets) {
        TreeMap<String, Long> left = new TreeMap<String, Long>();
        List<Rec> records = where("points", "card", card);
        records.sort((a, b) -> a.get("date").compareTo(b.get("date")));
        for (Rec p : records) {
            String exp = p.get("expiry").isEmpty() ? "99999999" : p.get("expiry");
            left.merge(exp, p.num("gained"), Long::sum);
            long deducted = p.num("deducted");
            for (Map.Entry<String, Long> e : left.tailMap(p.get("date"), true).entrySet()) {
                long take = Math.min(deducted, e.getValue());
                deducted -= take;
                e.setValue(e.getValue() - take);
            }
        }
        long total = 0;
        for (Map.Entry<String, Long> e : left.tailMap(day, true).entrySet()) {
            total += e.getValue();
            if (buckets != null && e.getValue() > 0 && !e.getKey().equals("99999999")) {
                buckets.put(e.getKey(), e.getValue());
            }
        }
        return total;
    }

    /** 247120: the month's point records (T1304 yyyyMM) and the buckets of valid points by expiry. */
    private void shoppingPoints(Req req, Out o) {
        Rec m = auth(req);
        String month = digits(req.val("T1304"));
        if (month.length() < 6) {
            throw new Fail("30", "查詢月份錯誤");
        }
        List<Rec> rows = new ArrayList<Rec>();
        for (Rec p : where("points", "card", m.get("card"))) {
            if (p.get("date").startsWith(month.substring(0, 6))) {
                rows.add(p);
            }
        }
        rows.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        for (Rec p : rows) {
            o.open("T5567").tag("T556701", p.num("amount")).tag("T556702", p.get("date"))
                    .tag("T556705", p.get("shop")).tag("T556707", p.num("deducted"))
                    .tag("T556708", p.num("gained")).close("T5567");
        }
        String day = today(req);
        TreeMap<String, Long> buckets = new TreeMap<String, Long>();
        points(m.get("card"), day, buckets);
        for (Map.Entry<String, Long> e : buckets.entrySet()) {
            o.open("T5532").tag("T553204", e.getValue()).tag("T553205", e.getKey()).close("T5532");
        }
    }

    /** 247103: the coupons that can be had for points, still valid today. */
    private void couponCatalogue(Req req, Out o) {
        auth(req);
        String day = today(req);
        for (Rec c : recs("coupon")) {
            if (c.get("exp").compareTo(day) >= 0) {
                o.open("T5549").tag("T554901", c.get("id")).tag("T554902", c.get("exp"))
                        .tag("T554910", c.get("img")).tag("T554913", c.get("title"))
                        .tag("T554922", c.get("pointTitle")).tag("T554937", c.get("counter")).close("T5549");
            }
        }
    }

    /** 607090: redeems the catalogue coupon titled T554913 for its cost in points; the coupon goes to the card. */
    private void exchange(Req req) {
        Rec m = auth(req);
        String day = today(req);
        Rec c = first("coupon", "title", req.val("T554913"));
        if (c == null || c.get("exp").compareTo(day) < 0) {
            throw new Fail("25", "查無此兌換商品");
        }
        long cost = c.num("cost");
        if (points(m.get("card"), day, null) < cost) {
            throw new Fail("51", "點數不足，無法兌換");
        }
        add("points").set("card", m.get("card")).set("date", day).set("shop", c.get("title"))
                .set("amount", "0").set("gained", "0").set("deducted", String.valueOf(cost));
        add("held").set("card", m.get("card")).set("coupon", c.get("id")).set("date", day);
    }

    /**
     * 607100: moves T553806 (hundredths) of the sender's wallet named T553814 of type T553802 to the card in
     * T553801 (the layout of the app's Wallet.getT5538()); both sides get a history record.
     */
    private void giveToFriend(Req req) {
        Rec m = auth(req);
        Node block = req.trans.find("T5538");
        if (block == null) {
            throw new Fail("30", "缺少轉贈資料");
        }
        String to = block.val("T553801");
        long amount = toLong(block.val("T553806")) / 100;
        String name = block.val("T553814");
        String type = block.val("T553802");
        Rec friend = first("member", "card", to);
        if (friend == null) {
            throw new Fail("25", "查無受贈會員");
        }
        if (to.equals(m.get("card")) || amount <= 0) {
            throw new Fail("30", "轉贈資料錯誤");
        }
        Rec w = null;
        for (Rec r : where("wallet", "card", m.get("card"), "name", name)) {
            if (type.isEmpty() || r.get("type").equals(type)) {
                w = r;
                break;
            }
        }
        if (w == null) {
            throw new Fail("25", "查無此電子抵用券");
        }
        if (amount > w.num("balance")) {
            throw new Fail("51", "轉贈金額超過餘額");
        }
        w.set("balance", String.valueOf(w.num("balance") - amount));
        Rec friendWallet = first("wallet", "card", to, "name", w.get("name"), "type", w.get("type"));
        if (friendWallet == null) {
            friendWallet = add("wallet");
            for (String[] p : w.kv) {
                friendWallet.set(p[0], p[1]);
            }
            friendWallet.set("card", to).set("balance", "0");
        }
        friendWallet.set("balance", String.valueOf(friendWallet.num("balance") + amount));
        walletLog(w, "use", today(req), amount, "轉贈給 " + friend.get("name"));
        walletLog(friendWallet, "obtain", today(req), amount, "好友 " + m.get("name") + " 轉贈");
    }

    private void walletLog(Rec w, String kind, String date, long amount, String detail) {
        add("walletlog").set("card", w.get("card")).set("type", w.get("type")).set("name", w.get("name"))
                .set("kind", kind).set("date", date).set("amount", String.valueOf(amount)).set("detail", detail);
    }

    /** Sum of a wallet's history records of one kind. */
    private long walletSum(Rec w, String kind) {
        long sum = 0;
        for (Rec l : where("walletlog", "card", w.get("card"), "type", w.get("type"), "name", w.get("name"), "kind", kind)) {
            sum += l.num("amount");
        }
        return sum;
    }

    /**
     * 392040: T0230 L lists the card's usable wallets; O / U the obtain / use records (newest first) of the
     * wallet of KV type and name. Rows T5538 in the layout of the give request, amounts in hundredths.
     */
    private void cashCoupons(Req req, Out o, String mode) {
        Rec m = auth(req);
        String day = today(req);
        if (mode.equals("L")) {
            for (Rec w : where("wallet", "card", m.get("card"))) {
                if (w.num("balance") > 0 && w.get("date").compareTo(day) >= 0) {
                    walletRow(o, w, w.get("date"), walletSum(w, "obtain"), walletSum(w, "use"),
                            w.num("balance"), w.get("detail"));
                }
            }
            return;
        }
        String kind = mode.equals("O") ? "obtain" : mode.equals("U") ? "use" : null;
        if (kind == null) {
            throw new Fail("30", "不支援的交易模式");
        }
        Rec w = first("wallet", "card", m.get("card"), "type", req.kv("type"), "name", req.kv("name"));
        if (w == null) {
            throw new Fail("25", "查無此電子抵用券");
        }
        List<Rec> logs = where("walletlog", "card", m.get("card"), "type", w.get("type"), "name", w.get("name"), "kind", kind);
        logs.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        for (Rec l : logs) {
            walletRow(o, w, l.get("date"), kind.equals("obtain") ? l.num("amount") : 0,
                    kind.equals("use") ? l.num("amount") : 0, l.num("amount"), l.get("detail"));
        }
    }

    /** One T5538 row of wallet w; date is the wallet's end date in the list, the record's date in a history. */
    private static void walletRow(Out o, Rec w, String date, long topup, long redeemed, long balance, String detail) {
        o.open("T5538").tag("T553802", w.get("type")).tag("T553803", w.get("walletStartDate")).tag("T553804", date)
                .tag("T553805", w.num("redeemed_money") * 100).tag("T553806", topup * 100)
                .tag("T553807", redeemed * 100).tag("T553808", balance * 100)
                .tag("T553809", w.num("redeemed_point") * 100).tag("T553814", w.get("name"))
                .tag("T553815", detail).close("T5538");
    }

    /** Details of the coupons the card holds, of the type ("" = any), still valid on the day. */
    private List<Rec> heldDetails(String card, String type, String day) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec h : where("held", "card", card)) {
            Rec d = first("coupondetail", "id", h.get("coupon"));
            if (d != null && (type.isEmpty() || d.get("type").equals(type)) && d.get("exp").compareTo(day) >= 0) {
                out.add(d);
            }
        }
        return out;
    }

    /** 247130: the coupons the card holds, of KV couponType, still valid today. */
    private void heldCoupons(Req req, Out o) {
        Rec m = auth(req);
        for (Rec d : heldDetails(m.get("card"), req.kv("couponType"), today(req))) {
            o.open("T5549").tag("T554901", d.get("id")).tag("T554902", d.get("exp")).tag("T554907", d.get("type"))
                    .tag("T554908", d.get("text")).tag("T554909", d.get("img")).tag("T554938", d.get("give"))
                    .tag("T554950", d.get("redeem")).close("T5549");
        }
    }

    /** 390080: other members with mobile number T0203 (to give a cash coupon to). */
    private void friends(Req req, Out o) {
        Rec m = auth(req);
        List<Rec> found = where("member", "phone", req.val("T0203"));
        found.remove(m);
        if (found.isEmpty()) {
            throw new Fail("25", "查無此手機號碼的會員");
        }
        for (Rec f : found) {
            o.open("T0298").tag("T029801", f.get("card")).tag("T029802", f.get("name"))
                    .tag("T029803", f.get("phone")).tag("T029804", f.get("gender")).close("T0298");
        }
    }

    // ---------------------------------------------------------------- favourites, receipts, restaurants, floors

    /** 390001 L adds, K removes the markup after T5509 in the card's favourites. */
    private void favourite(Req req, boolean add) {
        Rec m = auth(req);
        String item = req.tail;
        if (item.isEmpty() || item.equals("null")) {
            throw new Fail("30", "缺少收藏資料");
        }
        List<Rec> have = where("favourite", "card", m.get("card"), "item", item);
        if (add) {
            if (have.isEmpty()) {
                add("favourite").set("card", m.get("card")).set("item", item);
            }
        } else if (have.isEmpty()) {
            throw new Fail("25", "查無此收藏");
        } else {
            recs("favourite").removeAll(have);
        }
    }

    /** 217100: receipts of the card for period T1304 (yyyyMM), a page from T559603 on. */
    private void receipts(Req req, Out o) {
        Rec m = auth(req);
        String period = digits(req.val("T1304"));
        List<Rec> rows = where("receipt", "card", m.get("card"), "period", period);
        int from = req.trans.find("T5596") == null ? 0 : (int) toLong(req.val("T559603"));
        from = Math.max(0, Math.min(from, rows.size()));
        Rec server = first("server");
        int size = server == null || server.num("receiptPageSize") <= 0 ? rows.size() : (int) server.num("receiptPageSize");
        int to = Math.min(rows.size(), from + size);
        for (Rec r : rows.subList(from, to)) {
            o.open("T5542");
            for (String t : RECEIPT_TAGS) {
                // amount (01) and points (10) carry two implied decimals
                o.tag("T5542" + t, t.equals("01") || t.equals("10") ? r.num("T5542" + t) * 100 : r.get("T5542" + t));
            }
            for (String v : r.all("T554211")) {
                o.tag("T554211", v);
            }
            for (String v : r.all("T554212")) {
                o.tag("T554212", v);
            }
            o.close("T5542");
        }
        o.open("T5596").tag("T559601", rows.size()).tag("T559602", to - from).tag("T559603", to)
                .tag("T559604", to - from).close("T5596");
    }

    /** 340000: T556301 B books a table (seats per time slot), W takes a waiting ticket. */
    private void restaurant(Req req) {
        Rec m = auth(req);
        Node booking = req.trans.find("T5563");
        String id = req.val("T423702");
        String brand = req.val("T423716");
        Rec r = first("restaurant", "id", id);
        if (booking == null || r == null || (!brand.isEmpty() && !r.get("brand").equals(brand))) {
            throw new Fail("25", "查無此餐廳");
        }
        String type = booking.val("T556301");
        long adults = toLong(booking.val("T556308"));
        long children = toLong(booking.val("T556309"));
        if (adults < 1 || booking.val("T556310").isEmpty() || booking.val("T556312").isEmpty()) {
            throw new Fail("30", "訂位資料不完整");
        }
        Rec rec;
        if (type.equals("B")) {
            String date = booking.val("T556302");
            String time = booking.val("T556303");
            if (!r.get("booking").equals("Y")) {
                throw new Fail("30", "此餐廳未開放線上訂位");
            }
            if (!date.matches("\\d{8}") || time.isEmpty()) {
                throw new Fail("30", "訂位資料不完整");
            }
            if (!where("booking", "restaurant", id, "date", date, "time", time, "card", m.get("card")).isEmpty()) {
                throw new Fail("30", "此時段已有您的訂位");
            }
            long seats = adults + children;
            for (Rec x : where("booking", "restaurant", id, "date", date, "time", time)) {
                seats += x.num("adults") + x.num("children");
            }
            if (seats > r.num("seats")) {
                throw new Fail("51", "此時段座位已滿");
            }
            rec = add("booking").set("date", date).set("time", time);
        } else if (type.equals("W")) {
            if (!r.get("waiting").equals("Y")) {
                throw new Fail("30", "此餐廳未開放線上候位");
            }
            List<Rec> queue = where("waiting", "restaurant", id);
            if (!where("waiting", "restaurant", id, "card", m.get("card")).isEmpty()) {
                throw new Fail("30", "您已在候位中");
            }
            long no = 0;
            for (Rec x : queue) {
                no = Math.max(no, x.num("no"));
            }
            rec = add("waiting").set("no", String.valueOf(no + 1));
        } else {
            throw new Fail("30", "不支援的訂位類型");
        }
        rec.set("restaurant", id).set("card", m.get("card")).set("adults", String.valueOf(adults))
                .set("children", String.valueOf(children)).set("name", booking.val("T556310"))
                .set("gender", booking.val("T556311")).set("phone", booking.val("T556312"))
                .set("comments", booking.val("T556314")).set("purpose", booking.val("T556315"));
    }

    /**
     * 340010: every restaurant with its waiting queue now, the booking times of the day (T1300) that still have
     * seats and its menu images.
     */
    private void restaurants(Req req, Out o) {
        auth(req);
        String day = today(req);
        for (Rec r : recs("restaurant")) {
            String id = r.get("id");
            int waiting = where("waiting", "restaurant", id).size();
            o.open("T4237").tag("T423702", id).tag("T423716", r.get("brand")).kv("name", r.get("name"))
                    .kv("address", r.get("address")).kv("brandLogo", r.get("logo"))
                    .kv("estimatedWaitingMinutes", waiting * r.num("groupMinutes")).kv("waitingCount", waiting)
                    .kv("webBookingEnabled", r.get("booking")).kv("webWaitingEnabled", r.get("waiting"));
            for (String t : r.all("time")) {
                long seats = 0;
                for (Rec x : where("booking", "restaurant", id, "date", day, "time", t)) {
                    seats += x.num("adults") + x.num("children");
                }
                if (seats < r.num("seats")) {
                    o.kv("eatTime", t);
                }
            }
            for (String m : r.all("menu")) {
                o.kv("menu", m);
            }
            o.close("T4237");
        }
    }

    /** 270153: floor of brand T421305 (by ID or name) in the floor directory. */
    private void floorBrand(Req req, Out o) {
        String type = req.val("T421304");
        String query = req.val("T421305");
        Rec b = first("brand", "id", query);
        if (b == null) {
            b = first("brand", "name", query);
        }
        if (query.isEmpty() || b == null) {
            throw new Fail("25", "查無此品牌");
        }
        o.open("T4213").tag("T421304", type).tag("T421305", query).close("T4213");
        o.kv("floor", b.get("floor"));
        o.kv("name", b.get("name"));
    }

    // ---------------------------------------------------------------- events

    /** Encodes for a JavaScript '...' argument: percent-encoding with %20 for spaces. */
    private static String jsArg(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(String... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"")
                    .append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    /** 390060: the member's profile for the event page; T0231 must be the member's ID number. */
    private void eventUser(Req req, Out o) {
        Rec m = auth(req);
        if (!m.get("id").equals(req.val("T0231"))) {
            throw new Fail("55", "身分證字號與會員資料不符");
        }
        o.kv("userInfo", jsArg(json("idNumber", m.get("id"), "card", m.get("card"), "name", m.get("name"),
                "gender", m.get("gender"), "phone", m.get("phone"), "email", m.get("email"),
                "birthday", m.get("birthday"))));
    }

    /** 390070: Q lists the events of a type; S signs the member up for event T556801 of the <T5568> block. */
    private void events(Req req, Out o, String mode) {
        Rec m = auth(req);
        String card = m.get("card");
        if (mode.equals("Q")) {
            String type = req.kv("eventType");
            StringBuilder sb = new StringBuilder();
            for (Rec e : recs("event")) {
                if (type.isEmpty() || e.get("type").equals(type)) {
                    int taken = where("signup", "event", e.get("id")).size();
                    sb.append(sb.length() == 0 ? "[" : ",").append(json("id", e.get("id"), "type", e.get("type"),
                            "title", e.get("title"), "date", e.get("date"), "place", e.get("place"),
                            "fee", e.get("fee"), "capacity", e.get("capacity"),
                            "left", String.valueOf(Math.max(0, e.num("capacity") - taken)),
                            "signedUp", first("signup", "event", e.get("id"), "card", card) == null ? "N" : "Y"));
                }
            }
            if (sb.length() > 0) {
                o.kv("eventList", jsArg(sb.append(']').toString()));
            }
        } else if (mode.equals("S")) {
            Node block = req.trans.find("T5568");
            Rec e = block == null ? null : first("event", "id", block.val("T556801"));
            if (e == null) {
                throw new Fail("25", "查無此活動");
            }
            if (first("signup", "event", e.get("id"), "card", card) != null) {
                throw new Fail("30", "您已報名此活動");
            }
            if (where("signup", "event", e.get("id")).size() >= e.num("capacity")) {
                throw new Fail("51", "活動名額已滿");
            }
            Rec s = add("signup").set("event", e.get("id")).set("card", card).set("date", today(req));
            if (e.num("fee") > 0) {
                String order = today(req) + String.format("%04d", ++mOrderSeq);
                s.set("order", order);
                o.tag("T3700", order).tag("T556808", e.num("fee") * 100); // two implied decimals
            }
        } else {
            throw new Fail("30", "不支援的交易模式");
        }
    }

    /** 247104: the birthday coupons issued to the member's card. */
    private void birthdayCoupons(Req req, Out o) {
        for (Rec c : where("birthdayCoupon", "card", auth(req).get("card"))) {
            o.open("T5549").tag("T554902", c.get("exp")).tag("T554910", c.get("img")).tag("T554913", c.get("title"))
                    .tag("T554914", c.get("counterId")).tag("T554917", c.get("branch")).tag("T554937", c.get("counter"))
                    .close("T5549");
        }
    }
}
