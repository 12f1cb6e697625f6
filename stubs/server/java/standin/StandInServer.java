// Stand-in for the app's backend (api/user/..., api/common/...), for WeChat's two sns HTTP calls
// (sns/oauth2/access_token, sns/userinfo) and for the customer-service chat WebSocket server.
// Started in-process by the tests and from the command line; listens on 127.0.0.1 only. Catalogue
// content comes from standin/data.json; users, tokens, SMS codes, uploads, comments, likes, dubbed
// books, sign-ups and chat messages live in memory until reset() or stop().
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
  /** msg for an ended activity; the app compares it with R.string.tv_activity_ends_tip. */
  public static final String ACTIVITY_ENDED = "该活动已结束";
  private static final String JSON = "application/json; charset=utf-8";

  /** A file received by common/uploadFile, served back at {@link #url}. */
  public static final class Upload {
    public final String name, originalName, url;
    public final byte[] bytes;
    /** How many times it has been served back. */
    public volatile int served;
    Upload(String name, String originalName, String url, byte[] bytes) {
      this.name = name; this.originalName = originalName; this.url = url; this.bytes = bytes;
    }
  }

  /** An answer with code 0; its message is what the app toasts. */
  private static final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    Fail(String msg) { super(msg); }
  }

  private final int wantedPort;
  private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private final Random random = new Random();
  private HttpServer http;
  private ExecutorService pool;
  private Chat chat;

  private JsonObject data;
  private final List<JsonObject> users = new ArrayList<>(), comments = new ArrayList<>(), books = new ArrayList<>(),
      enrolments = new ArrayList<>(), activityEnrolments = new ArrayList<>(), chatMessages = new ArrayList<>();
  private final List<Upload> uploads = new ArrayList<>();
  private final Map<String, JsonObject> tokens = new HashMap<>();
  private final Map<String, String> smsCodes = new HashMap<>();
  private final Map<String, Long> smsExpiry = new HashMap<>();
  private int nextUserSn, nextCommentId, nextBookId, nextUploadId;

  public StandInServer(int port) { this.wantedPort = port; }

  // ---- lifecycle

  public synchronized StandInServer start() {
    try {
      http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    http.createContext("/api/", this::api);
    http.createContext("/sns/", this::sns);
    http.createContext("/media/", this::media);
    http.createContext("/uploads/", this::uploaded);
    http.createContext("/share/", this::share);
    pool = Executors.newCachedThreadPool(r -> daemon(new Thread(r, "standin-http")));
    http.setExecutor(pool);
    http.start();
    chat = new Chat();
    daemon(new Thread(chat, "standin-chat")).start();
    try {
      chat.started.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    reset();
    return this;
  }

  private static Thread daemon(Thread t) { t.setDaemon(true); return t; }

  public synchronized void stop() {
    if (http != null) http.stop(0);
    if (pool != null) pool.shutdownNow();
    try {
      if (chat != null) chat.stop(500);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    http = null;
    chat = null;
  }

  public int port() { return http.getAddress().getPort(); }

  /** "http://127.0.0.1:port/"; the app's bases are baseUrl()+"api/user/", +"api/common/" and +"sns/". */
  public String baseUrl() { return host() + "/"; }

  /** ws:// address of the chat server, also the answer of common/GetSysinfo?name=chat. */
  public String chatAddress() { return "ws://127.0.0.1:" + chat.getPort(); }

  private String host() { return "http://127.0.0.1:" + port(); }

  /** Reloads data.json and forgets all users, tokens, codes, uploads, comments, likes, books, sign-ups and chat (its sockets closed). */
  public synchronized void reset() {
    data = new JsonParser().parse(readData().replace("{base}", host())).getAsJsonObject();
    if (chat != null) {
      chat.rooms.clear();
      for (WebSocket c : chat.getConnections()) c.close();
    }
    for (List<?> l : Arrays.asList(users, comments, books, enrolments, activityEnrolments, chatMessages, uploads)) l.clear();
    tokens.clear(); smsCodes.clear(); smsExpiry.clear(); mediaPaceMs = 0;
    nextUserSn = 1001; nextCommentId = 100001; nextBookId = 1; nextUploadId = 1;
    for (JsonObject theme : list("themes"))
      for (JsonElement c : arr(theme, "comments")) seedComment("theme", c.getAsJsonObject().get("cpid"), c);
    for (JsonObject day : list("dayones"))
      for (JsonElement c : arr(day, "comments")) seedComment("dayone", day.get("id"), c);
    for (JsonObject seed : list("showcase_books")) { // published books of other children, no stored user
      JsonObject voices = new JsonObject();
      JsonArray pages = arr(pbook(s(seed, "um_psn")), "pages"), given = arr(seed, "voices");
      for (int k = 0; k < pages.size() && k < given.size(); k++) voices.add(s(pages.get(k), "id"), given.get(k));
      books.add(put(copy(seed, "voices"), "id", nextBookId++, "uid", "", "likers", new JsonArray(),
          "um_open", 1, "is_deleted", 0, "voices", voices));
    }
  }

  private String readData() {
    InputStream res = StandInServer.class.getResourceAsStream("/standin/data.json");
    try (InputStream in = res != null ? res
        : new FileInputStream(System.getProperty("standin.data", "stubs/server/resources/standin/data.json"))) {
      return new String(readAll(in), UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  // ---- read access for tests (live objects)

  public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }
  /** The stored user whose login phone (ci_tel) this is; tests may change it, e.g. set ci_isok to 1. */
  public synchronized JsonObject user(String phone) { return find(users, "ci_tel", phone); }
  public synchronized JsonObject userByOpenid(String openid) { return find(users, "ci_openid", openid); }
  /** Users; each record is the app's UserEntity plus "password". */
  public List<JsonObject> users() { return users; }
  public List<Upload> uploads() { return uploads; }
  /** Theme-page ("kind":"theme") and daily-sentence ("kind":"dayone") comments; "likers" holds user ids. */
  public List<JsonObject> comments() { return comments; }
  /** Dubbed picture books: uid, um_psn, voices {page id: url}, um_open, is_deleted, zan, likers. */
  public List<JsonObject> books() { return books; }
  /** Home-page sign-ups (user/Enroll). */
  public List<JsonObject> enrolments() { return enrolments; }
  /** Activity sign-ups (common/ActivityEnroll). */
  public List<JsonObject> activityEnrolments() { return activityEnrolments; }
  public List<JsonObject> chatMessages() { return chatMessages; }
  /** The loaded catalogue; view counts (bl_see, views), ai_num and sentence "likers" change in it. */
  public JsonObject data() { return data; }

  /** Sends a customer-service message (come 0) to the sockets of a room and keeps it for GetChat. */
  public void chatReply(int room, String info) {
    chat.deliver(put(new JsonObject(), "room", room, "come", 0, "type", "txt", "info", info), null);
  }

  // ---- HTTP plumbing

  private void api(HttpExchange ex) throws IOException {
    byte[] body = readAll(ex.getRequestBody());
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    JsonObject reply;
    int status = 200;
    try {
      Map<String, String> p = query(ex.getRequestURI().getRawQuery());
      List<Object[]> files = new ArrayList<>();
      if (type.startsWith("multipart/")) files = multipart(body, type, p);
      else if (body.length > 0) p.putAll(query(new String(body, UTF_8)));
      synchronized (this) {
        reply = route(ex.getRequestURI().getPath().substring("/api/".length()), p, files);
      }
      if (reply == null) {
        status = 404;
        reply = envelope(0, "接口不存在", null);
      }
    } catch (Fail f) {
      reply = envelope(0, f.getMessage(), null);
    } catch (RuntimeException e) {
      e.printStackTrace();
      status = 500;
      reply = envelope(0, "服务器错误", null);
    }
    send(ex, status, JSON, gson.toJson(reply).getBytes(UTF_8));
  }

  private JsonObject route(String path, Map<String, String> p, List<Object[]> files) {
    String id = str(p, "id");
    switch (path) {
      case "common/sendSms": return sendSms(p);
      case "user/CreatUser": return createUser(p);
      case "user/Login": return login(p);
      case "user/getTokenInfo": return ok("获取成功", userJson(needUser(p)));
      case "user/ForgetPsd": return forgetPassword(p);
      case "user/restPsd": return changePassword(p);
      case "user/setInfo": return setInfo(p);
      case "user/WxLogin": return wxLogin(p);
      case "user/BindPhone": return bindPhone(p);
      case "user/Enroll": return enroll(p);
      case "common/uploadFile": return upload(files);
      case "common/GetSysinfo": return sysInfo(str(p, "name"));
      case "common/GetBanner": return ok("", arr(data, "banners"));
      case "user/GetHonor": return ok("", arr(data, "honors"));
      case "user/GetTask": return ok("", page(rows("tasks"), p));
      case "user/GetChapel": return ok("", page(rows("chapels"), p));
      case "user/GetTheme": return ok("", page(rows("themes", "pages", "comments"), p));
      case "user/GetThemeInfo": return themeInfo(str(p, "pid"));
      case "user/GetThemeCommt": return ok("", page(commentRows("theme", id), p));
      case "user/DoTheme": return doComment("theme", p);
      case "user/GetBallad": return ok("", page(rows("ballads"), p));
      case "user/GetBalladRow": return countView(need(find(list("ballads"), "id", id), "儿歌不存在"), "bl_see");
      case "user/GetAnimation": return ok("", page(animationRows(), p));
      case "user/GetAnimationadRow": return countView(need(find(list("animations"), "id", id), "动画不存在"), "views");
      case "user/GetAnimationList": return episodes(str(p, "sn"));
      case "user/GetPbook": return ok("", page(rows("pbooks", "pages"), p));
      case "user/GetPbookInfo": return pbookInfo(str(p, "sn"), str(p, "usn"));
      case "user/DoPbook": return dubPage(p);
      case "user/GetMyPbook": return bookList(needUser(p), p);
      case "user/GetMyPbookInfo": return myBookPages(id);
      case "user/DoMyPbook": return publishOrDelete(p);
      case "user/DoUpbk": return ok(toggleLike(liveBook(id), needUser(p)) ? "点赞成功" : "已取消点赞", "");
      case "common/GetUpbook": return bookList(null, p);
      case "common/GetDiscover": return discover(str(p, "type"));
      case "user/GetDayone": return ok("", page(dayoneRows(), p));
      case "user/GetDayoneCommt": return ok("", page(commentRows("dayone", id), p));
      case "user/DoDayone": return doComment("dayone", p);
      case "common/GetActivity": return ok("", page(rows("activities", "ai_text", "ai_address"), p));
      case "common/GetActivityInfo":
        return ok("", put(copy(activity(id)), "share", host() + "/share/activity/" + id));
      case "common/ActivityEnroll": return activityEnroll(p);
      case "common/GetCommunity": return ok("", page(communityRows(str(p, "type")), p));
      case "common/GetResources": return ok("", page(rows("resources", "rl_text"), p));
      case "common/GetResourcesInfo": return ok("", need(find(list("resources"), "id", id), "资源不存在"));
      case "user/GetChat": return chatHistory(needUser(p));
      default: return null;
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
    if (!head) try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
    ex.close();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> p = new LinkedHashMap<>();
    if (raw != null && !raw.isEmpty()) for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      try {
        p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        throw new Fail("参数错误");
      }
    }
    return p;
  }

  /** multipart/form-data: text fields go into p; file parts come back as {field, filename, bytes}. */
  private static List<Object[]> multipart(byte[] body, String contentType, Map<String, String> p) {
    List<Object[]> files = new ArrayList<>();
    Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
    if (!m.find()) return files;
    byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
    for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
      int start = pos + delim.length, headEnd = indexOf(body, blank, start);
      next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
      if (next < 0) break;
      String head = new String(body, start, headEnd - start, UTF_8);
      byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
      String field = headerParam(head, "name"), filename = headerParam(head, "filename");
      if (filename != null) files.add(new Object[]{field, filename, content});
      else if (field != null) p.put(field, new String(content, UTF_8));
    }
    return files;
  }

  private static String headerParam(String head, String name) {
    Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(head);
    return m.find() ? m.group(1) : null;
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }

  // ---- JSON helpers

  private static JsonObject envelope(int code, String msg, JsonElement data) {
    return put(new JsonObject(), "code", code, "msg", msg, "data", data);
  }

  private static JsonObject ok(String msg, Object data) { return envelope(1, msg, json(data)); }

  /** Sets key/value pairs (String, Number, JsonElement or null) on o and answers o. */
  private static JsonObject put(JsonObject o, Object... kv) {
    for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], json(kv[k + 1]));
    return o;
  }

  private static JsonElement json(Object v) {
    return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
        : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString());
  }

  private static String s(JsonElement o, String k) {
    JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(k);
    return e == null || e.isJsonNull() ? "" : e.getAsString();
  }

  private static int i(JsonElement o, String k) { return toInt(s(o, k)); }

  private static int toInt(String v) {
    try {
      return Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static JsonArray arr(JsonElement o, String k) {
    JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(k);
    return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
  }

  private List<JsonObject> list(String key) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : arr(data, key)) out.add(e.getAsJsonObject());
    return out;
  }

  /** Copies of a catalogue list without the given keys (sub-lists such as pages). */
  private List<JsonObject> rows(String key, String... drop) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject o : list(key)) out.add(copy(o, drop));
    return out;
  }

  private static JsonObject copy(JsonElement o, String... drop) {
    JsonObject c = o.getAsJsonObject().deepCopy();
    for (String k : drop) c.remove(k);
    return c;
  }

  private static JsonObject find(List<JsonObject> list, String key, String value) {
    for (JsonObject o : list) if (!value.isEmpty() && s(o, key).equals(value)) return o;
    return null;
  }

  private static JsonObject need(JsonObject o, String msg) {
    if (o == null) throw new Fail(msg);
    return o;
  }

  /** {count, total, rows}: page_no is 1-based (0 or absent = 1), 10 rows a page; count = total = all rows. */
  private static JsonObject page(List<JsonObject> all, Map<String, String> p) {
    int page = Math.max(1, num(p, "page_no"));
    JsonArray rows = new JsonArray();
    for (int k = (page - 1) * 10; k < Math.min(all.size(), page * 10); k++) rows.add(all.get(k));
    return put(new JsonObject(), "count", all.size(), "total", all.size(), "rows", rows);
  }

  private static JsonObject allRows(JsonArray rows) {
    return put(new JsonObject(), "count", rows.size(), "total", rows.size(), "rows", rows);
  }

  private static String str(Map<String, String> p, String k) {
    String v = p.get(k);
    return v == null ? "" : v.trim();
  }

  private static int num(Map<String, String> p, String k) { return toInt(str(p, k)); }

  private static long now() { return System.currentTimeMillis() / 1000; }

  // ---- users, codes, tokens

  private JsonObject needUser(Map<String, String> p) {
    return need(tokens.get(str(p, "token")), "登录已失效，请重新登录");
  }

  /** A new user: the app's UserEntity fields, data.json's user_template, and always a tourist (ci_isok 0). */
  private JsonObject newUser() {
    JsonObject u = new JsonObject();
    int sn = nextUserSn++;
    for (String k : "ci_openid ci_face ci_name ci_age ci_class ci_parents ci_tel ci_phone levelname token password".split(" "))
      u.addProperty(k, "");
    for (String k : "ci_classisn ci_english level ci_c1 ci_c2 ci_c3 ci_c4 ci_c5 ci_c6 ci_c7 ci_c8 levelclass levelall ci_sex".split(" "))
      u.addProperty(k, 0);
    for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("user_template").entrySet()) u.add(e.getKey(), e.getValue().deepCopy());
    JsonObject levels = u.has("levelclasslist") ? u.getAsJsonObject("levelclasslist") : new JsonObject();
    if (arr(levels, "cnumlist").size() == 0) levels.add("cnumlist", new JsonParser().parse("[[\"Hello\"]]"));
    if (!levels.has("numinfo")) levels.addProperty("numinfo", 0);
    put(u, "id", String.valueOf(sn), "ci_sn", sn, "nowlevel", Math.max(1, i(u, "nowlevel")), "levelclasslist", levels, "ci_isok", 0);
    users.add(u);
    return u;
  }

  private void issueToken(JsonObject u) {
    String t = UUID.randomUUID().toString().replace("-", "");
    tokens.put(t, u);
    u.addProperty("token", t);
  }

  private static JsonObject userJson(JsonObject u) { return copy(u, "password"); }

  private static String phone(Map<String, String> p) {
    String phone = str(p, "phone");
    if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
    return phone;
  }

  private static String password(Map<String, String> p, String key) {
    String pwd = str(p, key);
    if (pwd.length() < 6 || pwd.length() > 18) throw new Fail("密码长度应为6-18位");
    return pwd;
  }

  private void checkCode(String phone, String code) {
    Long expiry = smsExpiry.get(phone);
    if (code.isEmpty() || !code.equals(smsCodes.get(phone)) || expiry == null || expiry < System.currentTimeMillis())
      throw new Fail("验证码错误或已过期");
    smsCodes.remove(phone);
    smsExpiry.remove(phone);
  }

  private JsonObject sendSms(Map<String, String> p) {
    String phone = phone(p), code = String.valueOf(100000 + random.nextInt(900000));
    smsCodes.put(phone, code);
    smsExpiry.put(phone, System.currentTimeMillis() + 10 * 60 * 1000L);
    System.out.println("[stand-in SMS] " + phone + " 的验证码：" + code);
    return ok("验证码已发送", "");
  }

  private JsonObject createUser(Map<String, String> p) {
    String phone = phone(p), pwd = password(p, "password");
    if (user(phone) != null) throw new Fail("该手机号已注册");
    checkCode(phone, str(p, "code"));
    put(newUser(), "ci_tel", phone, "ci_name", "学员" + phone.substring(7), "password", pwd);
    return ok("注册成功", new JsonArray());
  }

  private JsonObject login(Map<String, String> p) {
    JsonObject u = need(user(str(p, "phone")), "该手机号未注册");
    if (!s(u, "password").equals(str(p, "password"))) throw new Fail("密码错误");
    issueToken(u);
    return ok("登录成功", userJson(u));
  }

  private JsonObject forgetPassword(Map<String, String> p) {
    JsonObject u = need(user(str(p, "phone")), "该手机号未注册");
    String pwd = password(p, "password");
    checkCode(s(u, "ci_tel"), str(p, "code"));
    u.addProperty("password", pwd);
    return ok("密码已重置，请重新登录", new JsonArray());
  }

  private JsonObject changePassword(Map<String, String> p) {
    JsonObject u = needUser(p);
    if (!s(u, "password").equals(str(p, "old"))) throw new Fail("原密码错误");
    u.addProperty("password", password(p, "new"));
    return ok("密码修改成功", "");
  }

  private JsonObject setInfo(Map<String, String> p) {
    JsonObject u = needUser(p);
    String value = str(p, "str"), type = str(p, "type");
    if (type.equals("1") && (value.isEmpty() || value.length() > 20)) throw new Fail("昵称长度应为1-20个字");
    if (type.equals("0") && value.isEmpty()) throw new Fail("请先上传头像");
    if (!type.equals("0") && !type.equals("1")) throw new Fail("参数错误");
    u.addProperty(type.equals("1") ? "ci_name" : "ci_face", value);
    return ok(type.equals("1") ? "昵称修改成功" : "头像修改成功", "");
  }

  /** code 1 when the openid's user has a bound phone; otherwise code 2 with the pending user and its token. */
  private JsonObject wxLogin(Map<String, String> p) {
    String openid = str(p, "openid"), nick = str(p, "nickname");
    if (openid.isEmpty()) throw new Fail("微信授权失败");
    JsonObject u = userByOpenid(openid);
    if (u == null) {
      u = put(newUser(), "ci_openid", openid, "ci_name", nick.isEmpty() ? "微信用户" : nick, "ci_sex", num(p, "sex"));
      if (!str(p, "face").isEmpty()) u.addProperty("ci_face", str(p, "face"));
    }
    issueToken(u);
    return s(u, "ci_tel").isEmpty() ? envelope(2, "请绑定手机号", userJson(u)) : ok("登录成功", userJson(u));
  }

  /** Binds phone + password to the token's pending WeChat user, or links its openid to that phone's account. */
  private JsonObject bindPhone(Map<String, String> p) {
    JsonObject u = needUser(p);
    if (s(u, "ci_openid").isEmpty() || !s(u, "ci_tel").isEmpty()) throw new Fail("该账号已绑定手机号");
    String phone = phone(p), pwd = password(p, "password"), token = str(p, "token");
    JsonObject owner = user(phone);
    if (owner != null && !s(owner, "password").equals(pwd)) throw new Fail("该手机号已注册，密码不正确");
    if (owner != null && !s(owner, "ci_openid").isEmpty()) throw new Fail("该手机号已绑定其他微信");
    checkCode(phone, str(p, "code"));
    if (owner == null) return ok("绑定成功", userJson(put(u, "ci_tel", phone, "password", pwd)));
    users.remove(u);
    tokens.values().removeIf(x -> x == u);
    tokens.put(token, owner);
    return ok("绑定成功", userJson(put(owner, "ci_openid", s(u, "ci_openid"), "token", token)));
  }

  private JsonObject enroll(Map<String, String> p) {
    JsonObject u = needUser(p);
    if (str(p, "name").isEmpty() || str(p, "age").isEmpty() || str(p, "phone").isEmpty()) throw new Fail("请填写完整的报名信息");
    enrolments.add(put(new JsonObject(), "user_id", s(u, "id"), "name", str(p, "name"), "age", str(p, "age"),
        "sex", num(p, "sex"), "english", num(p, "english"), "phone", str(p, "phone"), "create_at", now()));
    u.addProperty("ci_phone", str(p, "phone")); // the user stays a tourist
    return ok("报名成功，请等待老师联系", "");
  }

  // ---- uploads, sys info, chat history

  private JsonObject upload(List<Object[]> files) {
    JsonArray urls = new JsonArray();
    for (Object[] f : files) {
      if (!"file[]".equals(f[0])) continue;
      String clean = ((String) f[1]).replaceAll("[^A-Za-z0-9._-]", "_");
      String name = "u" + nextUploadId++ + "-" + (clean.isEmpty() ? "file" : clean);
      uploads.add(new Upload(name, (String) f[1], host() + "/uploads/" + name, (byte[]) f[2]));
      urls.add(host() + "/uploads/" + name);
    }
    if (urls.size() == 0) throw new Fail("请选择要上传的文件");
    return ok("上传成功", urls);
  }

  private JsonObject sysInfo(String name) {
    // A "chat" entry in data.json's sys (e.g. set by a test) names another chat server than this one.
    if (name.equals("chat") && !data.getAsJsonObject("sys").has("chat")) return ok("", chatAddress());
    if (!data.getAsJsonObject("sys").has(name)) throw new Fail("参数错误");
    return ok("", s(data.get("sys"), name));
  }

  private JsonObject chatHistory(JsonObject u) {
    JsonArray rows = new JsonArray();
    for (int k = chatMessages.size() - 1; k >= 0; k--) // newest first; the app reverses them
      if (i(chatMessages.get(k), "room") == i(u, "ci_sn")) rows.add(chatMessages.get(k));
    return ok("", put(new JsonObject(), "rows", rows));
  }

  // ---- comments and likes

  private void seedComment(String kind, JsonElement target, JsonElement seed) {
    comments.add(put(copy(seed), "id", nextCommentId++, "kind", kind, "cpid", target, "cuid", 0, "csn", 0, "ctype", 1,
        "zan", i(seed, "zan"), "likers", new JsonArray()));
  }

  private List<JsonObject> commentRows(String kind, String target) {
    List<JsonObject> out = new ArrayList<>();
    for (int k = comments.size() - 1; k >= 0; k--) { // newest first
      JsonObject c = comments.get(k);
      if (!kind.equals(s(c, "kind")) || !s(c, "cpid").equals(target)) continue;
      int likes = i(c, "zan") + arr(c, "likers").size();
      out.add(put(copy(c, "kind", "zan", "likers"), "czanid", join(arr(c, "likers")),
          "czannum", kind.equals("theme") ? (Object) String.valueOf(likes) : likes)); // String in ThemeComment, Int in DayOneComment
    }
    return out;
  }

  private int commentCount(String kind, String target) {
    int n = 0;
    for (JsonObject c : comments) if (kind.equals(s(c, "kind")) && s(c, "cpid").equals(target)) n++;
    return n;
  }

  private static String join(JsonArray a) {
    StringBuilder b = new StringBuilder();
    for (JsonElement e : a) b.append(b.length() == 0 ? "" : ",").append(e.getAsString());
    return b.toString();
  }

  /** Adds or removes the user's id in o.likers; answers whether it is liked now. */
  private static boolean toggleLike(JsonObject o, JsonObject u) {
    JsonArray likers = arr(o, "likers");
    JsonPrimitive id = new JsonPrimitive(s(u, "id"));
    boolean liked = !likers.remove(id);
    if (liked) likers.add(id);
    o.add("likers", likers);
    return liked;
  }

  /** DoTheme (id = theme page) and DoDayone (id = sentence): type 1 voice comment, type 2 like toggle on a comment. */
  private JsonObject doComment(String kind, Map<String, String> p) {
    JsonObject u = needUser(p);
    String id = str(p, "id"), type = str(p, "type");
    if (type.equals("1")) {
      need(kind.equals("theme") ? themePage(id) : find(list("dayones"), "id", id), kind.equals("theme") ? "课程不存在" : "句子不存在");
      if (str(p, "voice").isEmpty()) throw new Fail("请先录音");
      float len;
      try {
        len = Float.parseFloat(str(p, "cs"));
      } catch (NumberFormatException e) {
        len = 0f;
      }
      comments.add(put(new JsonObject(), "id", nextCommentId++, "kind", kind, "cpid", Integer.parseInt(id),
          "cuid", i(u, "ci_sn"), "csn", i(u, "ci_sn"), "cname", s(u, "ci_name"), "cface", s(u, "ci_face"),
          "cs", String.valueOf(len), "cvoide", str(p, "voice"), "ctype", 1, "create_at", now(), "zan", 0, "likers", new JsonArray()));
      return ok("评论成功", "");
    }
    if (!type.equals("2")) throw new Fail("参数错误");
    JsonObject c = find(comments, "id", id);
    if (c != null && !kind.equals(s(c, "kind"))) c = null;
    if (c == null && kind.equals("dayone")) c = find(list("dayones"), "id", id); // a like on the sentence itself
    return ok(toggleLike(need(c, "评论不存在"), u) ? "点赞成功" : "已取消点赞", "");
  }

  // ---- learn catalogue

  private JsonObject themePage(String pageId) {
    for (JsonObject t : list("themes"))
      for (JsonElement pg : arr(t, "pages")) if (s(pg, "id").equals(pageId)) return pg.getAsJsonObject();
    return null;
  }

  private JsonObject themeInfo(String pid) {
    JsonArray rows = new JsonArray();
    for (JsonElement pg : arr(need(find(list("themes"), "id", pid), "课程不存在"), "pages"))
      rows.add(put(copy(pg), "tl_pid", pid, "tl_comt", commentCount("theme", s(pg, "id"))));
    return ok("", allRows(rows));
  }

  private JsonObject countView(JsonObject o, String field) {
    o.addProperty(field, i(o, field) + 1);
    return ok("", s(o, field));
  }

  private List<JsonObject> animationRows() {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject a : list("animations"))
      out.add(put(copy(a, "episodes", "views"), "am_vnum", arr(a, "episodes").size(), "am_num", s(a, "views")));
    return out;
  }

  private JsonObject episodes(String sn) {
    JsonObject a = need(find(list("animations"), "am_sn", sn), "动画不存在");
    JsonArray rows = new JsonArray(), eps = arr(a, "episodes");
    for (int k = 0; k < eps.size(); k++)
      rows.add(put(new JsonObject(), "al_psn", i(a, "id"), "al_num", k + 1, "al_viedo", eps.get(k),
          "title", s(a, "am_title"), "logo", s(a, "am_logo")));
    return ok("", allRows(rows));
  }

  private JsonObject pbook(String sn) { return find(list("pbooks"), "pm_sn", sn); }

  /** isopen = 1 when the user (usn = ci_sn) has dubbed every page of the book. */
  private JsonObject pbookInfo(String sn, String usn) {
    JsonObject book = need(pbook(sn), "绘本不存在"), mine = ownBook(find(users, "ci_sn", usn), sn);
    JsonArray pages = new JsonArray();
    for (JsonElement pg : arr(book, "pages"))
      pages.add(put(copy(pg), "pl_psn", i(book, "pm_sn"), "is_deleted", 0, "create_at", i(book, "create_at")));
    return ok("", put(new JsonObject(), "isopen", mine != null && mine.getAsJsonObject("voices").size() >= pages.size() ? 1 : 0,
        "shareurl", host() + "/share/pbook/" + sn, "sharename", s(book, "pm_title"), "sharelogo", s(book, "pm_logo"), "list", pages));
  }

  /** The user's live (not deleted) dubbed book of picture book sn, or null. */
  private JsonObject ownBook(JsonObject u, String sn) {
    for (JsonObject b : books)
      if (u != null && s(b, "uid").equals(s(u, "id")) && s(b, "um_psn").equals(sn) && i(b, "is_deleted") == 0) return b;
    return null;
  }

  /** DoPbook: stores the recording (voice) of one page (id, or 1-based page) in the user's book of sn. */
  private JsonObject dubPage(Map<String, String> p) {
    JsonObject u = needUser(p), page = null;
    String sn = str(p, "sn"), id = str(p, "id");
    for (JsonElement pg : arr(need(pbook(sn), "绘本不存在"), "pages"))
      if (s(pg, "id").equals(id) || (id.isEmpty() && s(pg, "pl_num").equals(str(p, "page")))) page = pg.getAsJsonObject();
    need(page, "绘本页面不存在");
    if (str(p, "voice").isEmpty()) throw new Fail("请先录音");
    JsonObject mine = ownBook(u, sn);
    if (mine == null) books.add(mine = put(new JsonObject(), "id", nextBookId++, "uid", s(u, "id"), "um_psn", Integer.parseInt(sn),
        "um_open", 0, "is_deleted", 0, "create_at", now(), "zan", 0, "likers", new JsonArray(), "voices", new JsonObject()));
    mine.getAsJsonObject("voices").addProperty(s(page, "id"), str(p, "voice"));
    return ok("配音已保存", "");
  }

  /** A dubbed book as a MyPicBook / DubbingEntity row, with its owner's current name, face and age. */
  private JsonObject bookRow(JsonObject b) {
    JsonObject pb = pbook(s(b, "um_psn")), owner = find(users, "id", s(b, "uid"));
    boolean stored = owner != null;
    return put(new JsonObject(), "id", i(b, "id"), "um_sn", stored ? i(owner, "ci_sn") : 0, "um_psn", i(b, "um_psn"),
        "um_name", stored ? s(owner, "ci_name") : s(b, "um_name"), "um_title", s(pb, "pm_title"),
        "um_face", stored ? s(owner, "ci_face") : s(b, "um_face"), "um_logo", s(pb, "pm_logo"),
        "um_zannum", i(b, "zan") + arr(b, "likers").size(), "um_czanid", join(arr(b, "likers")),
        "um_age", stored ? s(owner, "ci_age") : s(b, "um_age"), "um_open", i(b, "um_open"),
        "is_deleted", i(b, "is_deleted"), "create_at", i(b, "create_at"));
  }

  private JsonObject liveBook(String id) {
    JsonObject b = find(books, "id", id);
    return need(b != null && i(b, "is_deleted") == 0 ? b : null, "作品不存在");
  }

  /** GetMyPbook (the user's live books) or GetUpbook (u == null: all published books), newest first. */
  private JsonObject bookList(JsonObject u, Map<String, String> p) {
    List<JsonObject> rows = new ArrayList<>();
    for (int k = books.size() - 1; k >= 0; k--) {
      JsonObject b = books.get(k);
      if (i(b, "is_deleted") == 0 && (u == null ? i(b, "um_open") == 1 : s(b, "uid").equals(s(u, "id")))) rows.add(bookRow(b));
    }
    return ok("", page(rows, p));
  }

  /** The recorded pages of a dubbed book in page order, each with the original voice as "old". */
  private JsonObject myBookPages(String id) {
    JsonObject b = liveBook(id), pb = pbook(s(b, "um_psn")), voices = b.getAsJsonObject("voices");
    JsonArray out = new JsonArray();
    for (JsonElement pg : arr(pb, "pages"))
      if (voices.has(s(pg, "id")))
        out.add(put(new JsonObject(), "id", i(pg, "id"), "ul_pid", i(b, "id"), "ul_num", i(pg, "pl_num"),
            "ul_name", s(pg, "pl_name"), "ul_ename", s(pg, "pl_ename"), "ul_voice", s(voices, s(pg, "id")),
            "ul_logo", s(pg, "pl_logo"), "create_at", i(b, "create_at"), "old", s(pg, "pl_voice"),
            "shareurl", host() + "/share/book/" + id, "sharetitle", s(pb, "pm_title"), "sharelogo", s(pb, "pm_logo")));
    return ok("", out);
  }

  private JsonObject publishOrDelete(Map<String, String> p) {
    JsonObject u = needUser(p), b = liveBook(str(p, "id"));
    if (!s(b, "uid").equals(s(u, "id"))) throw new Fail("只能操作自己的作品");
    String type = str(p, "type");
    if (!type.equals("0") && !type.equals("1")) throw new Fail("参数错误");
    b.addProperty(type.equals("1") ? "um_open" : "is_deleted", 1);
    return ok(type.equals("1") ? "发布成功" : "删除成功", "");
  }

  // ---- find and community catalogue

  /** GetDiscover type 1 songs, 2 picture books, 3 animations: the ids listed in data.json's "discover". */
  private JsonObject discover(String type) {
    JsonArray out = new JsonArray();
    String[] keys = {"songs", "pbooks", "animations"};
    if (!type.matches("[123]")) throw new Fail("参数错误");
    for (JsonElement id : arr(data.get("discover"), keys[Integer.parseInt(type) - 1])) {
      if (type.equals("1")) {
        JsonObject b = need(find(list("ballads"), "id", id.getAsString()), "儿歌不存在");
        out.add(put(copy(b, "bl_classsn"), "id", s(b, "id"), "bl_see", i(b, "bl_see")));
      } else if (type.equals("2")) {
        out.add(copy(need(pbook(id.getAsString()), "绘本不存在"), "pages", "pm_classsn"));
      } else {
        JsonObject a = need(find(list("animations"), "id", id.getAsString()), "动画不存在");
        JsonArray eps = arr(a, "episodes");
        out.add(put(new JsonObject(), "id", s(a, "id"), "title", s(a, "am_title"), "logo", s(a, "am_logo"),
            "seenum", s(a, "views"), "video", eps.size() > 0 ? eps.get(0) : ""));
      }
    }
    return ok("", out);
  }

  private List<JsonObject> dayoneRows() {
    List<JsonObject> out = rows("dayones", "comments", "likers");
    for (JsonObject row : out) row.addProperty("dl_comt", commentCount("dayone", s(row, "id")));
    return out;
  }

  /** An activity that still takes sign-ups; status 2 (ended) answers code 0 with ACTIVITY_ENDED. */
  private JsonObject activity(String id) {
    JsonObject a = need(find(list("activities"), "id", id), "活动不存在");
    if (i(a, "status") == 2) throw new Fail(ACTIVITY_ENDED);
    return a;
  }

  private JsonObject activityEnroll(Map<String, String> p) {
    JsonObject a = activity(str(p, "id"));
    if (str(p, "name").isEmpty() || str(p, "phone").isEmpty()) throw new Fail("请填写联系人和联系电话");
    if (num(p, "num") < 1) throw new Fail("请选择报名人数");
    activityEnrolments.add(put(new JsonObject(), "id", str(p, "id"), "name", str(p, "name"), "phone", str(p, "phone"),
        "num", num(p, "num"), "create_at", now()));
    a.addProperty("ai_num", i(a, "ai_num") + num(p, "num"));
    return ok("报名成功", "");
  }

  /** Programmes of GetCommunity type 1/2; pm_sn is a picture book, whose title and logo fill in missing fields. */
  private List<JsonObject> communityRows(String type) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject c : list("community")) {
      if (!s(c, "type").equals(type)) continue;
      JsonObject row = copy(c, "type"), pb = pbook(s(c, "pm_sn"));
      if (!row.has("pm_title")) row.addProperty("pm_title", s(pb, "pm_title"));
      if (!row.has("pm_logo")) row.addProperty("pm_logo", s(pb, "pm_logo"));
      out.add(row);
    }
    return out;
  }

  // ---- WeChat's sns calls (bare JSON)

  /** access_token turns any code into token "wxat-"+code and openid "wx-"+code; userinfo derives a profile from the openid. */
  private void sns(HttpExchange ex) throws IOException {
    Map<String, String> p = query(ex.getRequestURI().getRawQuery());
    String path = ex.getRequestURI().getPath(), code = str(p, "code"), openid = str(p, "openid");
    JsonObject o;
    if (path.equals("/sns/oauth2/access_token")) {
      // Any non-empty code succeeds, as often as it is sent, and appid, secret and grant_type are
      // never read; WeChat checks all of these and accepts each code only once and only briefly.
      o = code.isEmpty() ? put(new JsonObject(), "errcode", 40029, "errmsg", "invalid code")
          : put(new JsonObject(), "access_token", "wxat-" + code, "expires_in", 7200, "refresh_token", "wxrt-" + code,
          "openid", "wx-" + code, "scope", "snsapi_userinfo");
    } else if (path.equals("/sns/userinfo")) {
      // The token is checked only against the openid it was made from and never expires here,
      // whereas WeChat's token lapses after the expires_in seconds it gave.
      o = !openid.startsWith("wx-") || !str(p, "access_token").equals("wxat-" + openid.substring(3))
          ? put(new JsonObject(), "errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest")
          : put(new JsonObject(), "openid", openid, "nickname", "微信用户" + openid.substring(Math.max(3, openid.length() - 4)),
          "sex", (openid.hashCode() & 1) + 1, "province", "上海", "city", "上海", "country", "中国",
          "headimgurl", host() + "/media/wxhead-" + openid.replaceAll("[^A-Za-z0-9_-]", "_") + ".png", "privilege", new JsonArray());
    } else {
      o = put(new JsonObject(), "errcode", -1, "errmsg", "not found");
    }
    send(ex, 200, JSON, gson.toJson(o).getBytes(UTF_8));
  }

  // ---- media, uploads, share pages

  /** A 4x4 light-blue PNG, 8 silent MP3 frames, an MP4 "ftyp" box. */
  private static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR42mOYc/krHDEQxwEA3VEmQay7z2EAAAAASUVORK5CYII="), MP3 = mp3(8),
      MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

  /** Any /media/ name: a placeholder picked by its extension. */
  private void media(HttpExchange ex) throws IOException {
    String type = contentType(ex.getRequestURI().getPath());
    byte[] bytes = type.startsWith("image/") ? PNG : type.startsWith("audio/") ? MP3 : type.startsWith("video/") ? MP4 : null;
    if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    else if (mediaPaceMs <= 0 || bytes == PNG) send(ex, 200, bytes == PNG ? "image/png" : type, bytes);
    else paced(ex, type, bytes);
  }

  /** A slow link for audio and video (0: none): the body goes in ten parts, this many ms apart. Reset by reset(). */
  public volatile int mediaPaceMs;

  private void paced(HttpExchange ex, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      for (int k = 0; k < 10; k++) {
        out.write(bytes, k * bytes.length / 10, (k + 1) * bytes.length / 10 - k * bytes.length / 10);
        out.flush();
        Thread.sleep(mediaPaceMs);
      }
    } catch (IOException | InterruptedException e) { // the client went away
    }
    ex.close();
  }

  private void uploaded(HttpExchange ex) throws IOException {
    String name = ex.getRequestURI().getPath().substring("/uploads/".length());
    Upload found = null;
    synchronized (this) {
      for (Upload u : uploads) if (u.name.equals(name)) found = u;
    }
    if (found == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    else { found.served++; send(ex, 200, contentType(name), found.bytes); }
  }

  private void share(HttpExchange ex) throws IOException {
    send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>凯西英语</title></head><body>"
        + "<h1>凯西英语</h1><p>" + ex.getRequestURI().getPath().replaceAll("[<>&\"]", "") + "</p></body></html>").getBytes(UTF_8));
  }

  private static String contentType(String name) {
    String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    if (ext.matches("png|jpe?g|gif|webp")) return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
    if (ext.matches("mp3|m4a|aac|amr|wav")) return ext.equals("mp3") ? "audio/mpeg" : ext.matches("m4a|aac") ? "audio/mp4" : "audio/" + ext;
    return ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
  }

  /** n silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
  private static byte[] mp3(int n) {
    byte[] out = new byte[417 * n];
    for (int f = 0; f < n; f++) System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x64}, 0, out, f * 417, 4);
    return out;
  }

  // ---- chat WebSocket

  /** Takes {room, come, type: "txt"|"mp3", info}: keeps it for GetChat and sends it to the room's sockets, sender included. */
  private final class Chat extends WebSocketServer {
    final CountDownLatch started = new CountDownLatch(1);
    final Map<WebSocket, Integer> rooms = new ConcurrentHashMap<>();

    Chat() {
      super(new InetSocketAddress("127.0.0.1", 0));
      setReuseAddr(true);
    }

    @Override public void onStart() { started.countDown(); }
    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { rooms.remove(conn); }
    @Override public void onError(WebSocket conn, Exception e) { if (conn == null) e.printStackTrace(); }

    @Override public void onMessage(WebSocket conn, String text) {
      JsonObject m;
      try {
        m = new JsonParser().parse(text).getAsJsonObject();
      } catch (RuntimeException e) {
        return;
      }
      String type = s(m, "type");
      if (type.equals("ping")) conn.send("{\"room\":null,\"come\":null,\"type\":\"pong\",\"info\":\"\"}");
      if (!type.equals("txt") && !type.equals("mp3")) return;
      rooms.put(conn, i(m, "room"));
      deliver(put(new JsonObject(), "room", i(m, "room"), "come", i(m, "come"), "type", type, "info", s(m, "info")), conn);
    }

    void deliver(JsonObject message, WebSocket sender) {
      synchronized (StandInServer.this) {
        chatMessages.add(message);
      }
      String out = gson.toJson(message);
      if (sender != null && sender.isOpen()) sender.send(out);
      for (Map.Entry<WebSocket, Integer> e : rooms.entrySet())
        if (e.getKey() != sender && e.getValue() == i(message, "room") && e.getKey().isOpen()) e.getKey().send(out);
    }
  }

  // ---- command line

  /** Port: args[0], else system property standin.port (default 8080). Runs until killed. */
  public static void main(String[] args) throws InterruptedException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
    StandInServer server = new StandInServer(port).start();
    System.out.println("Stand-in backend running");
    System.out.println("  user base:   " + server.baseUrl() + "api/user/");
    System.out.println("  common base: " + server.baseUrl() + "api/common/");
    System.out.println("  WeChat base: " + server.baseUrl() + "sns/");
    System.out.println("  chat:        " + server.chatAddress());
    new CountDownLatch(1).await();
  }
}
