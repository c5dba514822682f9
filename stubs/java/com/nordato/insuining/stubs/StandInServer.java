/*
 * Stand-in for the app's news CMS server. A small HTTP server on 127.0.0.1 that answers the
 * endpoints the app calls from the data set in stubs/server/ (another folder may be given in the
 * system property insuining.server.data); paging and counts are computed from that data. The app
 * is pointed at it with -Dinsuining.server=<url()> (see HttpService.redirect).
 */
package com.nordato.insuining.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    /** Host of the URLs handed out; the app redirects every host to this server. */
    static final String HOST = "https://app.example";
    /** Host of the article pages: the reader treats pages there as the app's own. */
    static final String PAGES = "https://appapp.nordato.com";
    static final int PAGE_SIZE = 10;

    /** Answers a request whose path matched; null means 404. */
    interface Route {
        Reply answer(Matcher path, HttpExchange exchange) throws IOException;
    }

    static class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static class Channel {
        String id, title, type, url;
        int isFix, isSubscrible;
        /** District children (the location channels); each lists the parent's articles from its district. */
        List<Channel> channelItems;
        transient List<District> districts;
    }

    static class Article {
        String id, title, docType, clickType, time, source, content, commentset, tag;
        boolean isTopic;
        /** Pictures of a picture set; a video's media file; VR items show their picture or play their media. */
        int pictures;
        boolean video;
    }

    /** A block of other articles shown inside a channel's first page. */
    static class District {
        String district_title;
        int showType, district_position;
        List<String> articles;
    }

    /** A WeChat account; its articles are those whose source is its title. */
    static class WechatAccount {
        String id, title, subTitle;
    }

    /** The older version's ids: its news categories (cid to channel), its picture and video lists. */
    static class OldIds {
        Map<String, String> channels;
        String photo, video;
    }

    /** The older version's service directory: categories and their entries, each in an area (areaid "0": the whole city; area is its name). */
    static class Info {
        List<Map<String, String>> categories;
        List<Map<String, String>> entries;
    }

    private final Gson gson = new Gson();
    private final File dir;
    private final List<Channel> channels;
    private final Map<String, List<Article>> articles = new HashMap<>();
    private final Map<String, Article> articleById = new HashMap<>();
    private final Map<String, Integer> reads = new ConcurrentHashMap<>();
    private final Map<Pattern, Route> routes = new LinkedHashMap<>();
    private HttpServer server;

    private StandInServer(File dir) throws IOException {
        this.dir = dir;
        channels = gson.fromJson(read("channels.json"), new TypeToken<List<Channel>>() {}.getType());
        Map<String, List<District>> districts = gson.fromJson(read("districts.json"), new TypeToken<Map<String, List<District>>>() {}.getType());
        for (Channel channel : channels) {
            channel.url = HOST + "/list/" + channel.id + ".json";
            channel.districts = districts.get(channel.id);
            List<Article> list = gson.fromJson(read("articles/" + channel.id + ".json"), new TypeToken<List<Article>>() {}.getType());
            articles.put(channel.id, list);
            for (Article article : list) articleById.put(article.id, article);
            if (channel.channelItems == null) continue;
            for (Channel child : channel.channelItems) {
                child.url = HOST + "/list/" + child.id + ".json";
                List<Article> own = new ArrayList<>();
                for (Article article : list) if (article.source.startsWith(child.title)) own.add(article);
                articles.put(child.id, own);
            }
        }
        Map<String, Channel> channelById = new HashMap<>();
        for (Channel channel : channels) channelById.put(channel.id, channel);
        // 首页栏目
        route("/newindex_752\\.json", (m, ex) -> json(result(channels)));
        // 栏目新闻列表：第 0 页 <list>.json，第 N 页 <list>_N.json
        route("/list/([a-z]+)(?:_(\\d+))?\\.json", (m, ex) -> newsPage(channelById.get(m.group(1)), m.group(1), m.group(2) == null ? 0 : Integer.parseInt(m.group(2))));
        // 应用更新
        route("/jtym/bbsj/index\\.json", (m, ex) -> json(result(gson.fromJson(read("version.json"), JsonElement.class))));
        // 阅读数：每次请求计一次
        route("/readcount(\\w+)", (m, ex) -> articleById.containsKey(m.group(1)) ? json(result(reads.merge(m.group(1), 1, Integer::sum))) : null);
        route("/article/(\\w+)\\.html", (m, ex) -> articlePage(articleById.get(m.group(1))));
        // 文章页的推荐：该文章本身在前，同栏目的其他文章在后
        route("/article/(\\w+)_tj\\.json", (m, ex) -> recommend(m.group(1)));
        // 推荐视频：全部视频新闻
        route("/tjsp/index\\.json", (m, ex) -> json(result(map("datas", videos()))));
        // 热点搜索词
        route("/js/index\\.json", (m, ex) -> json(result(gson.fromJson(read("hotwords.json"), JsonElement.class))));
        // 搜索：标题或正文含全部关键词（空格分开）的文章，PAGE_SIZE 一页，不带 response 外层
        route("/appsearch/newsSearch\\.json", (m, ex) -> search(query(ex, "keyWord"), Integer.parseInt(query(ex, "pageIndex"))));
        route("/img/(\\w+)\\.png", (m, ex) -> image(m.group(1).hashCode()));
        // 启动页广告：advert.json 指定的文章
        route("/jtym/qdgg/index\\.json", (m, ex) -> advert());
        // 阅读页：全部文章的链接
        route("/h5/", (m, ex) -> readPage());
        // 服务大厅
        route("/fw/index22_751\\.json", (m, ex) -> json(result(gson.fromJson(read("services.json"), JsonElement.class))));
        // 政务在线：affairs.json 列出的栏目，每个栏目一个标签
        route("/affair/index\\.json", (m, ex) -> affairs(channelById));
        // 微信订阅号：wechat.json 的公众号；一个公众号的文章是来源为其名称的文章，新的在前，PAGE_SIZE 一页
        route("/wechat/index\\.json", (m, ex) -> json(result(map("channels", wechatAccounts()))));
        route("/wechat/articles\\.json", (m, ex) -> wechatArticles(query(ex, "wxid"), Integer.parseInt(query(ex, "pageIndex"))));
        // 二维码图片：<id>.png 为文章链接，<id>_title.png 为文章标题
        route("/qr/([^_/]+)(_title)?\\.png", (m, ex) -> qrCode(articleById.get(m.group(1)), m.group(2) != null));
        route("/download/([\\w.]+)", (m, ex) -> file("download/" + m.group(1)));
        oldRoutes(gson.fromJson(read("old.json"), OldIds.class));
    }

    /**
     * The older version's ASPX endpoints: {"ret":n,"data":{...}} with ret the number of rows (ret 0 is
     * success for a detail); "page" is the number of rows the app already shows.
     */
    private void oldRoutes(OldIds old) {
        Map<String, String> cidOf = new HashMap<>();
        for (Map.Entry<String, String> e : old.channels.entrySet()) {
            for (Article article : articles.get(e.getValue())) cidOf.putIfAbsent(article.id, e.getKey());
        }
        // 幻灯片：各栏目的头条，点开为新闻详情（intent 为 "文章id,栏目cid"）
        route("/GetSlider\\.aspx", (m, ex) -> {
            List<Map<String, Object>> slider = new ArrayList<>();
            for (Channel channel : channels) {
                for (Article a : articles.get(channel.id)) {
                    if (a.isTopic) slider.add(map("intent", a.id + "," + cidOf.get(a.id), "selecttype", "1", "title", a.title, "pic_url", HOST + "/img/" + a.id + ".png"));
                }
            }
            return json(map("ret", slider.size(), "data", map("slider", slider)));
        });
        route("/GetNewsList\\.aspx", (m, ex) -> {
            List<Article> list = articles.get(old.channels.get(query(ex, "cid")));
            return list == null ? null : oldList(list, query(ex, "page"), cidOf);
        });
        route("/GetNewsDetail\\.aspx", (m, ex) -> {
            Article a = articleById.get(query(ex, "aid"));
            if (a == null) return json(map("ret", 1, "url", ""));
            return json(map("ret", 0, "url", PAGES + "/article/" + a.id + ".html", "data", map("newsdata", Collections.singletonList(
                    map("title", a.title, "content", a.content, "ptime", a.time, "source", a.source, "editor", a.source)))));
        });
        // 图片频道：全部文章按时间新的在前，每篇的图片为其图集
        route("/GetPhotoList\\.aspx", (m, ex) -> old.photo.equals(query(ex, "cid")) ? oldList(newest(articleById.values()), query(ex, "page"), cidOf) : null);
        route("/GetPhotoDetail\\.aspx", (m, ex) -> {
            Article a = articleById.get(query(ex, "aid"));
            if (a == null) return json(map("ret", 1));
            List<String> pictures = new ArrayList<>();
            for (int i = 0; i < Math.max(1, a.pictures); i++) pictures.add(HOST + "/img/" + a.id + (i == 0 ? "" : "p" + i) + ".png");
            return json(map("ret", 0, "data", map("newsdata", Collections.singletonList(map("Content", String.join("|", pictures), "title", a.title)))));
        });
        // 视频：有视频文件的文章，新的在前；详情的正文即视频地址
        route("/aspx/GetvideoList\\.ashx", (m, ex) -> {
            if (!old.video.equals(query(ex, "cid"))) return null;
            List<Article> list = new ArrayList<>();
            for (Article a : newest(articleById.values())) if (a.video) list.add(a);
            return oldList(list, query(ex, "page"), cidOf);
        });
        route("/aspx/GetVideoDetail\\.ashx", (m, ex) -> {
            Article a = articleById.get(query(ex, "id"));
            return a == null || !a.video ? null : text("text/plain; charset=utf-8", HOST + "/media/" + a.id + ".mp4");
        });
        // 新闻搜索：标题或正文含全部关键词的文章
        route("/aspx/SearchNews\\.ashx", (m, ex) -> {
            List<Article> found = new ArrayList<>();
            for (Article a : newest(articleById.values())) if (matches(a.title + " " + a.content, query(ex, "searchkey"))) found.add(a);
            return oldList(found, query(ex, "page"), cidOf);
        });
        // 便民信息：各分类在该区域的条目数；区域 0 为全部，其他区域另含全市的条目
        route("/GetInfoMain\\.aspx", (m, ex) -> {
            Info info = gson.fromJson(read("info.json"), Info.class);
            List<String> totals = new ArrayList<>();
            for (Map<String, String> category : info.categories) {
                int n = 0;
                for (Map<String, String> e : info.entries) if (e.get("pid").equals(category.get("id")) && inArea(e, query(ex, "area"))) n++;
                totals.add(String.valueOf(n));
            }
            return json(map("ret", info.categories.size(), "total", String.join(",", totals), "data", map("infolist", info.categories)));
        });
        // 便民信息条目：按区域和分类，或按关键词（名称或地址含全部关键词）
        route("/GetInfoList\\.aspx", (m, ex) -> {
            Info info = gson.fromJson(read("info.json"), Info.class);
            String key = query(ex, "searchkey");
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> e : info.entries) {
                if (key.isEmpty() ? e.get("pid").equals(query(ex, "pid")) && inArea(e, query(ex, "area")) : matches(e.get("title") + " " + e.get("area") + e.get("addr"), key)) list.add(e);
            }
            return json(map("ret", list.size(), "data", map("infolist", list)));
        });
        // 微信阅读：各公众号（wechat.json）的文章，新的在前，PAGE_SIZE 条
        route("/aspx/getweixin\\.ashx", (m, ex) -> {
            List<String> names = new ArrayList<>();
            for (WechatAccount account : readWechat()) names.add(account.title);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Article a : newest(articleById.values())) {
                if (!names.contains(a.source) || items.size() == PAGE_SIZE) continue;
                items.add(map("display", map("url", cdata(PAGES + "/article/" + a.id + ".html"), "title1", cdata(a.title),
                        "imglink", cdata(HOST + "/img/" + a.id + ".png"), "sourcename", cdata(a.source), "date", cdata(a.time))));
            }
            return json(map("DOCUMENT", map("item", items)));
        });
    }

    /** PAGE_SIZE rows from the offset, as the older version's news rows. */
    private Reply oldList(List<Article> list, String offset, Map<String, String> cidOf) {
        int from = offset.isEmpty() ? 0 : Integer.parseInt(offset);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Article a : rows(list, from)) {
            rows.add(map("ArticleID", a.id, "cid", cidOf.get(a.id), "pic", HOST + "/img/" + a.id + ".png", "title", a.title,
                    "digest", a.content, "source", a.source, "ptime", a.time, "Keyword", a.title));
        }
        return json(map("ret", rows.size(), "data", map("newslist", rows)));
    }

    private static List<Article> newest(java.util.Collection<Article> all) {
        List<Article> list = new ArrayList<>(all);
        list.sort(Comparator.comparing((Article a) -> a.time).reversed().thenComparing(a -> a.id));
        return list;
    }

    /** Whether the text holds every space-separated word of the key. */
    private static boolean matches(String text, String key) {
        for (String word : key.trim().split("\\s+")) if (!text.contains(word)) return false;
        return true;
    }

    private static boolean inArea(Map<String, String> entry, String area) {
        return area.isEmpty() || "0".equals(area) || entry.get("areaid").equals(area) || "0".equals(entry.get("areaid"));
    }

    private static Map<String, Object> cdata(String value) {
        return map("#cdata-section", value);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer stand = new StandInServer(new File(System.getProperty("insuining.server.data", "stubs/server")));
        stand.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stand.server.createContext("/", stand::handle);
        stand.server.start();
        return stand;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8123).url());
    }

    private void route(String pathPattern, Route route) {
        routes.put(Pattern.compile(pathPattern), route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply = null;
        for (Map.Entry<Pattern, Route> route : routes.entrySet()) {
            Matcher matcher = route.getKey().matcher(exchange.getRequestURI().getPath());
            if (matcher.matches()) {
                reply = route.getValue().answer(matcher, exchange);
                break;
            }
        }
        Reply answer = reply != null ? reply : text("text/plain; charset=utf-8", "404 Not Found");
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(reply != null ? 200 : 404, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** One page of a channel: topics and the channel's district blocks on page 0, the other articles PAGE_SIZE a page. */
    private Reply newsPage(Channel channel, String channelId, int page) {
        List<Article> all = articles.get(channelId);
        if (all == null) return null;
        List<Article> topics = new ArrayList<>(), list = new ArrayList<>();
        for (Article article : all) (article.isTopic ? topics : list).add(article);
        if (page > 0 && page >= pageCount(list.size())) return null;
        List<Article> datas = rows(list, page * PAGE_SIZE);
        List<Map<String, Object>> districts = new ArrayList<>();
        if (page == 0 && channel != null && channel.districts != null) {
            for (District district : channel.districts) {
                List<Article> block = new ArrayList<>();
                for (String id : district.articles) block.add(articleById.get(id));
                districts.add(map("district_title", district.district_title, "showType", district.showType,
                        "district_position", district.district_position, "district_datas", items(null, block)));
            }
        }
        return json(result(map("topic_datas", items(channelId, page == 0 ? topics : Collections.emptyList()),
                "datas", items(channelId, datas), "district", districts, "page_info", pageInfo(list.size(), page))));
    }

    private static int pageCount(int size) {
        return (size + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static Map<String, Object> pageInfo(int size, int page) {
        return map("page_count", String.valueOf(pageCount(size)), "page_index", String.valueOf(page));
    }

    /** Up to PAGE_SIZE articles from the offset; none past the end. */
    private static List<Article> rows(List<Article> list, int from) {
        int start = Math.min(from, list.size());
        return list.subList(start, Math.min(start + PAGE_SIZE, list.size()));
    }

    /** Articles as the app's news items, with their url, pictures, media and current read count. */
    private List<JsonObject> items(String channelId, List<Article> list) {
        List<JsonObject> items = new ArrayList<>();
        for (Article article : list) {
            JsonObject item = gson.toJsonTree(article).getAsJsonObject();
            // topics are sent apart, in topic_datas
            item.remove("isTopic");
            item.remove("pictures");
            item.remove("video");
            List<String> pictures = pictures(article);
            List<Object> img = new ArrayList<>();
            for (String picture : pictures) img.add(map("title", article.title, "url", picture));
            item.addProperty("url", PAGES + "/article/" + article.id + ".html");
            item.add("images", gson.toJsonTree(pictures));
            item.add("img", gson.toJsonTree(img));
            if (article.video) item.addProperty("media", HOST + "/media/" + article.id + ".mp4");
            item.addProperty("readCount", reads.getOrDefault(article.id, 0));
            if (channelId != null) item.addProperty("channelId", channelId);
            items.add(item);
        }
        return items;
    }

    /** An article's pictures: its own, then those of a picture set. */
    private static List<String> pictures(Article article) {
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < Math.max(1, article.pictures); i++) {
            pictures.add(HOST + "/img/" + article.id + (i == 0 ? "" : "p" + i) + ".png");
        }
        return pictures;
    }

    private Reply recommend(String id) {
        Article article = articleById.get(id);
        if (article == null) return null;
        List<Article> list = new ArrayList<>(Collections.singletonList(article));
        for (List<Article> channel : articles.values()) {
            if (!channel.contains(article)) continue;
            for (Article other : channel) if (other != article && list.size() < 4 && !list.contains(other)) list.add(other);
        }
        return json(result(map("datas", items(null, list))));
    }

    private List<JsonObject> videos() {
        List<Article> list = new ArrayList<>();
        for (Article article : articleById.values()) if (article.video && "4".equals(article.clickType)) list.add(article);
        list.sort((a, b) -> b.time.compareTo(a.time));
        return items(null, list);
    }

    private Reply search(String words, int page) {
        List<Article> found = new ArrayList<>();
        for (Channel channel : channels) {
            for (Article article : articles.get(channel.id)) {
                boolean all = true;
                for (String word : words.trim().split("\\s+")) {
                    all &= article.title.contains(word) || article.content.contains(word);
                }
                if (all && !found.contains(article)) found.add(article);
            }
        }
        return json(map("datas", items(null, rows(found, page * PAGE_SIZE)), "page_info", pageInfo(found.size(), page)));
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], "UTF-8");
        }
        return "";
    }

    private Reply advert() throws IOException {
        String id = gson.fromJson(read("advert.json"), JsonObject.class).get("article").getAsString();
        if (!articleById.containsKey(id)) return null;
        return json(result(map("media", HOST + "/img/" + id + ".png", "url", PAGES + "/article/" + id + ".html")));
    }

    /** The read tab's page: a link per article, and the share links the app binds in #operate. */
    private Reply readPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>阅读</title></head><body><ul>");
        for (Channel channel : channels) {
            for (Article article : articles.get(channel.id)) {
                html.append("<li><a href=\"").append(PAGES).append("/article/").append(article.id).append(".html\">")
                        .append(article.title).append("</a></li>");
            }
        }
        html.append("</ul><div id=\"operate\"><a>首页</a><a>返回</a><a>顶部</a><a>分享</a></div></body></html>");
        return text("text/html; charset=utf-8", html.toString());
    }

    /** An article: the page's main block #mian, with the text the reader reads aloud in #mian_FocusPic, then its pictures. */
    private Reply articlePage(Article article) {
        if (article == null) return null;
        StringBuilder images = new StringBuilder();
        for (String picture : pictures(article)) images.append("<img src=\"").append(picture).append("\">");
        return text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + article.title
                + "</title></head><body><div id=\"mian\"><h1>" + article.title + "</h1><div id=\"mian_FocusPic\"><p>"
                + article.source + " " + article.time + "</p><p>" + article.content + "</p></div>" + images + "</div></body></html>");
    }

    /** A small picture of one solid colour. */
    private static Reply image(int color) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[160 * 90];
        Arrays.fill(pixels, color | 0x808080);
        image.setRGB(0, 0, 160, 90, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply("image/png", out.toByteArray());
    }

    private Reply affairs(Map<String, Channel> channelById) throws IOException {
        List<String> ids = gson.fromJson(read("affairs.json"), new TypeToken<List<String>>() {}.getType());
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (String id : ids) {
            Channel channel = channelById.get(id);
            tabs.add(map("id", channel.id, "title", channel.title, "type", channel.type, "url", channel.url));
        }
        return json(result(tabs));
    }

    /** The WeChat accounts as channels; an account's url names it in wxid, as the app splits it off. */
    private List<Map<String, Object>> wechatAccounts() throws IOException {
        List<Map<String, Object>> accounts = new ArrayList<>();
        for (WechatAccount account : readWechat()) {
            accounts.add(map("title", account.title, "subTitle", account.subTitle, "icon", HOST + "/img/wx" + account.id + ".png",
                    "url", HOST + "/wechat/articles.json?wxid=" + account.id));
        }
        return accounts;
    }

    private Reply wechatArticles(String wxid, int page) throws IOException {
        WechatAccount account = null;
        for (WechatAccount each : readWechat()) if (each.id.equals(wxid)) account = each;
        if (account == null) return null;
        List<Article> own = new ArrayList<>();
        for (Article article : articleById.values()) if (article.source.equals(account.title)) own.add(article);
        List<Article> list = newest(own);
        if (page > 0 && page >= pageCount(list.size())) return null;
        return json(result(map("topic_datas", new ArrayList<>(), "datas", items(null, rows(list, page * PAGE_SIZE)),
                "page_info", pageInfo(list.size(), page))));
    }

    private List<WechatAccount> readWechat() throws IOException {
        return gson.fromJson(read("wechat.json"), new TypeToken<List<WechatAccount>>() {}.getType());
    }

    /** A QR code (zxing's encoder) of the article's page link or of its title. */
    private static Reply qrCode(Article article, boolean title) throws IOException {
        if (article == null) return null;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(title ? article.title : PAGES + "/article/" + article.id + ".html", BarcodeFormat.QR_CODE,
                    200, 200, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply("image/png", out.toByteArray());
    }

    private Reply file(String name) throws IOException {
        File file = new File(dir, name);
        return file.isFile() ? new Reply("application/octet-stream", Files.readAllBytes(file.toPath())) : null;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private Reply json(Object value) {
        return text("application/json; charset=utf-8", gson.toJson(value));
    }

    private static Reply text(String type, String text) {
        return new Reply(type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The CMS envelope {"code":0,"message":"","response":...}. */
    private static Map<String, Object> result(Object response) {
        return map("code", 0, "message", "", "response", response);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
