// Stand-in for the app's store server, which can't be had here: the store's state (seeded from data.json,
// kept in memory) and every call the app makes, answered in the shapes the app parses.
package store;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

final class Store {
    record Status(int code, Object body) {}

    private static final Object NONE = new Object();
    private static final String MEDIA = "https://store.example/media/";
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter T = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Map<String, Object> data;
    private final List<Map<String, Object>> customers, products, categories, auctions, bids, orders, reviews,
            competitions, polls, cities, promos;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Object[]> smsCodes = new LinkedHashMap<>();
    private final Random rnd = new Random();
    private long nextId = 2001;

    Store(Path file) throws Exception {
        data = m(Json.parse(Files.readString(file)));
        customers = l(data.get("customers"));
        products = l(data.get("products"));
        categories = l(data.get("categories"));
        auctions = l(data.get("auctions"));
        competitions = l(data.get("competitions"));
        polls = l(data.get("polls"));
        cities = l(data.get("cities"));
        promos = l(data.get("promo_codes"));
        reviews = l(data.get("reviews"));
        bids = new ArrayList<>();
        orders = new ArrayList<>();
        for (Map<String, Object> pr : products) {
            if (pr.containsKey("special_to")) {
                pr.put("_from", day(pr.get("special_from"), "00:00:00"));
                pr.put("_to", day(pr.get("special_to"), "23:59:59"));
            }
        }
        for (Map<String, Object> a : auctions) {
            a.put("_start", day(a.get("start_days"), s(a, "start_time")));
            a.put("_end", day(a.get("end_days"), s(a, "end_time")));
            for (Map<String, Object> b : l(a.remove("bids"))) {
                bids.add(map("id", id(), "auction", s(a, "id"), "customer", s(b, "customer"), "price", num(b.get("price")),
                        "time", ((LocalDateTime) a.get("_start")).plusHours(Math.round(num(b.get("hours"))))));
            }
        }
        for (List<Map<String, Object>> list : List.of(competitions, polls)) {
            for (Map<String, Object> c : list) {
                c.put("_start", day(c.get("start_days"), "00:00:00"));
                c.put("_end", day(c.get("end_days"), "23:59:59"));
            }
        }
        for (Map<String, Object> r : reviews) r.put("created_at", DT.format(day(r.remove("days"), "10:30:00")));
        for (Map<String, Object> n : l(data.get("news"))) n.put("date", DT.format(day(n.remove("days"), "09:00:00")));
        for (Map<String, Object> o : l(data.get("orders"))) {
            Map<String, Object> c = find(customers, "id", s(o, "customer"));
            List<Object> items = l(o.get("items")).stream().map(i -> (Object) item(product(s(i, "product_id")), (long) num(i.get("qty")), ""))
                    .collect(Collectors.toList());
            addOrder(id(), c, items, 0, find(cities, "city_en", s(o, "city")), s(o, "street"), name(c), day(o.get("days"), "11:15:00"), s(o, "status"));
        }
        for (Map<String, Object> c : customers) {
            double balance = 0;
            for (Map<String, Object> h : l(c.get("history"))) {
                balance += num(h.get("amount"));
                h.put("data", DT.format(day(h.remove("days"), "12:00:00")));
                h.put("end_balance", balance);
            }
            c.put("credit", balance);
            for (String k : new String[] {"cart", "wishlist", "codes", "history"}) c.putIfAbsent(k, new ArrayList<>());
            for (String k : new String[] {"points", "answers", "poll_answers"}) c.putIfAbsent(k, new LinkedHashMap<>());
        }
    }

    synchronized Object api(String group, String action, Map<String, String> p, List<StoreServer.Upload> files,
                            String lang, String where) {
        boolean ar = lang.equalsIgnoreCase("ar");
        String a = action.toLowerCase(Locale.ROOT), g = group.toLowerCase(Locale.ROOT), lg = lang.toLowerCase(Locale.ROOT);
        Object r = NONE;
        for (String act : new String[] {a, lg.equals("en") ? a : a.replace(lg, "en")}) {
            for (String grp : new String[] {g, "index", "cart", "member", "checkout", "review", "api"}) {
                if (r == NONE) r = route(grp, act, p, files, ar);
            }
        }
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.replaceAll((k, v) -> k.contains("pass") || k.equals("confirmation") ? "***" : v);
        String line = where + " " + shown + (files.isEmpty() ? "" : " +" + files.size() + " file(s)");
        System.out.println("[store] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line) + (r == NONE ? " -> unknown call" : ""));
        return r == NONE ? new Status(404, map("success", 0, "message", "Unknown call " + action)) : r;
    }

    private Object route(String g, String a, Map<String, String> p, List<StoreServer.Upload> f, boolean ar) {
        return switch (g + "/" + a) {
            case "index/varcod" -> varcod(p);
            case "index/register" -> register(p);
            case "index/login" -> login(p);
            case "index/loginsocial" -> social(p, "fb_id", false);
            case "index/loginsocialgoogle" -> social(p, "google_id", true);
            case "index/forgetpassword" -> forgetPassword(p);
            case "index/changepassword" -> changePassword(p);
            case "member/viewprofile" -> viewProfile(p);
            case "member/editprofile" -> editProfile(p);
            case "api/updateregid" -> updateRegId(p);
            case "index/newcategories" -> categories(ar);
            case "index/products" -> products(p, ar);
            case "index/offer" -> offers(ar);
            case "index/productdetails" -> productDetails(p, ar);
            case "index/addwishlist" -> addWish(p);
            case "index/removewishlist" -> removeWish(p);
            case "index/displaywishlist" -> wishlist(p, ar);
            case "review/getreviews" -> reviews(p);
            case "review/addreview" -> addReview(p);
            case "cart/getcart" -> cart(p, ar);
            case "cart/add" -> cartAdd(p);
            case "cart/update" -> cartUpdate(p);
            case "cart/delete" -> cartDelete(p);
            case "cart/getcityshipping" -> cities.stream().map(c -> map("id", s(c, "id"), "city_en", s(c, "city_en"),
                    "city_ar", s(c, "city_ar"), "price", money(num(c.get("price"))))).collect(Collectors.toList());
            case "cart/getshippingmethods" -> map("availableShippingMehods", l(data.get("shipping_methods")).stream()
                    .map(x -> map("code", s(x, "code"), "title", tr(x.get("title"), ar))).collect(Collectors.toList()));
            case "cart/getpaymentmethods" -> map("availablePaymentMehods", l(data.get("payment_methods")).stream()
                    .map(x -> map("payment_code", s(x, "code"), "payment_title", tr(x.get("title"), ar))).collect(Collectors.toList()));
            case "cart/promo" -> promo(p);
            case "checkout/placeorder" -> placeOrder(p);
            case "index/orderhistory" -> orderHistory(p);
            case "index/orderdetails" -> orderDetails(p, ar);
            case "index/getlistauction" -> map("listauction", auctions.stream().map(x -> auctionRow(x, cust(p, "customer_id"), ar))
                    .collect(Collectors.toList()));
            case "index/bid" -> bid(p);
            case "index/getauctionbid" -> myBids(p, ar);
            case "index/ordercode" -> orderCode(p);
            case "index/getcode" -> getCode(p);
            case "index/checksaveprofile" -> {
                Map<String, Object> c = cust(p, "sellerId", "seller_id", "customer_id");
                yield map("in", c != null && c.get("seller") != null ? "1" : "0");
            }
            case "index/saveprofile" -> saveProfile(p);
            case "index/newpost", "index/editpost" -> savePost(p, f, a.equals("editpost"));
            case "index/manageproduct" -> manageProducts(p);
            case "index/delete" -> deleteAd(p);
            case "index/historycredit" -> creditHistory(p);
            case "api/getpoints" -> points(p);
            case "api/getuserpoints" -> userPoints(p);
            case "api/getcompetition" -> competitions(p);
            case "api/setanswer" -> setAnswer(p);
            case "api/getpolls" -> polls(p);
            case "api/setanswerpol" -> setPollAnswer(p);
            case "api/getnews" -> map("status", "200", "dataObject", l(data.get("news")).stream().map(n -> map("id", s(n, "id"),
                    "title", s(n, "title"), "image", url(s(n, "image"), "news/"), "cont", s(n, "cont"), "date", s(n, "date")))
                    .collect(Collectors.toList()));
            case "api/getnewsslider" -> map("status", "200", "dataObject", ls(data.get("news_slider")).stream()
                    .map(x -> url(str(x), "news/")).collect(Collectors.toList()));
            case "api/image" -> map("status", "200", "dataObject", ls(data.get("banners")).stream()
                    .map(x -> map("name", str(x))).collect(Collectors.toList()));
            default -> NONE;
        };
    }

    private Object varcod(Map<String, String> p) {
        String mobile = norm(first(p, "mobile", "mobile_number"));
        if (mobile.length() < 8) return map("success", 0, "message", "Invalid mobile number.");
        Object[] old = smsCodes.get(mobile);
        String code = old != null && ((LocalDateTime) old[1]).isAfter(LocalDateTime.now().minusMinutes(10))
                ? (String) old[0] : String.valueOf(1000 + rnd.nextInt(9000));
        smsCodes.put(mobile, new Object[] {code, LocalDateTime.now()});
        System.out.println("[store] verification code for +" + mobile + ": " + code);
        return map("success", 1, "message", "A verification code was sent to +" + mobile + ".", "mobile_number", code);
    }

    private Object register(Map<String, String> p) {
        String mobile = norm(first(p, "mobile")), email = first(p, "email");
        if (first(p, "firstname").isEmpty() || first(p, "lastname").isEmpty() || email.isEmpty()
                || first(p, "password").isEmpty() || mobile.length() < 8)
            return fail("Please fill in all the fields.");
        if (!first(p, "password").equals(first(p, "confirmation", "password"))) return fail("The passwords do not match.");
        if (byMobile(mobile) != null) return fail("There is already an account with this mobile number.");
        if (byEmail(email) != null) return fail("There is already an account with this email address.");
        Map<String, Object> c = newCustomer(first(p, "firstname"), first(p, "lastname"), email, mobile, first(p, "password"));
        c.put("fcm", first(p, "FCM_ID"));
        return map("success", 1, "message", "Thank you for registering.", "customer_id", s(c, "id"), "userdata", userdata(c, true));
    }

    private Object login(Map<String, String> p) {
        Map<String, Object> c = byMobile(norm(first(p, "mobile")));
        if (c == null || !s(c, "password").equals(first(p, "password")) || s(c, "password").isEmpty())
            return fail("Invalid mobile number or password.");
        if (!first(p, "FCM_ID").isEmpty()) c.put("fcm", first(p, "FCM_ID"));
        return map("success", 1, "message", "Welcome back.", "userdata", userdata(c, true));
    }

    private Object social(Map<String, String> p, String key, boolean google) {
        String sid = first(p, "id"), email = first(p, "email"), mobile = norm(first(p, "mobile"));
        Map<String, Object> c = sid.isEmpty() ? null : find(customers, key, sid);
        if (c == null && !email.isEmpty()) c = byEmail(email);
        if (c == null && mobile.length() >= 8) c = byMobile(mobile);
        int success = 2;
        if (c == null) {
            if (sid.isEmpty() || (email.isEmpty() && mobile.length() < 8)) return fail("Missing account details.");
            String[] name = first(p, "name").split(" ", 2);
            String fn = first(p, "first_name").isEmpty() ? name[0] : first(p, "first_name");
            String ln = first(p, "last_name").replace("-", "").isBlank() ? (name.length > 1 ? name[1] : "-") : first(p, "last_name");
            c = newCustomer(fn, ln, email, mobile, "");
            success = 1;
        }
        c.put(key, sid);
        if (!first(p, "FCM_ID").isEmpty()) c.put("fcm", first(p, "FCM_ID"));
        return map("success", success, "message", success == 1 ? "Your account was created." : "Welcome back.",
                "customer_id", s(c, "id"), "userdata", userdata(c, google || success == 2));
    }

    private Object forgetPassword(Map<String, String> p) {
        Map<String, Object> c = byEmail(first(p, "email"));
        if (c == null) return fail("There is no account with this email address.");
        System.out.println("[store] password reset link sent to " + s(c, "email"));
        return map("success", 1, "message", "A link to reset your password was sent to " + s(c, "email") + ".");
    }

    private Object changePassword(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return fail("Customer not found.");
        if (!s(c, "password").equals(first(p, "currpass"))) return fail("The current password is wrong.");
        String np = first(p, "newpass");
        if (np.length() < 6) return fail("The new password must have at least 6 characters.");
        if (!np.equals(first(p, "confirmpass"))) return fail("The passwords do not match.");
        c.put("password", np);
        return map("success", 1, "message", "Your password was changed.");
    }

    private Object viewProfile(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return fail("Customer not found.");
        Map<String, Object> d = userdata(c, true);
        d.put("credit_value", money(num(c.get("credit"))));
        d.put("points", String.valueOf(totalPoints(c)));
        return map("success", 1, "profileDetails", d);
    }

    private Object editProfile(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return fail("Customer not found.");
        String email = first(p, "email"), mobile = norm(first(p, "mobile"));
        Map<String, Object> other = email.isEmpty() ? null : byEmail(email);
        if (other != null && other != c) return fail("There is already an account with this email address.");
        other = mobile.length() < 8 ? null : byMobile(mobile);
        if (other != null && other != c) return fail("There is already an account with this mobile number.");
        if (!first(p, "fname").isEmpty()) c.put("firstname", first(p, "fname"));
        if (!first(p, "lname").isEmpty()) c.put("lastname", first(p, "lname"));
        if (!email.isEmpty()) c.put("email", email);
        if (mobile.length() >= 8) c.put("mobile", mobile);
        return map("success", 1, "message", "Your profile was saved.", "profileDetails", userdata(c, true), "mobile", s(c, "mobile"));
    }

    private Object updateRegId(Map<String, String> p) {
        Map<String, Object> c = cust(p, "user_id", "customer_id");
        if (c == null) return map("status", "404", "success", 0, "msg", "User not found.");
        c.put("fcm", first(p, "FCM_ID"));
        return map("status", "200", "success", 1, "msg", "The device was registered.");
    }

    private Object categories(boolean ar) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            List<Object> sub = c.get("sub") == null ? null : l(c.get("sub")).stream().map(x -> map("id", s(x, "id"),
                    "name", tr(x.get("name"), ar), "image", url(s(x, "image"), "catalog/category/"))).collect(Collectors.toList());
            out.add(map("id", s(c, "id"), "Name", tr(c.get("name"), ar),
                    "image", s(c, "image").isEmpty() ? "false" : url(s(c, "image"), "catalog/category/"), "sub", sub));
        }
        return out;
    }

    private Object products(Map<String, String> p, boolean ar) {
        Map<String, Object> c = cust(p, "customer_id");
        List<Map<String, Object>> found = new ArrayList<>();
        String cat = first(p, "category_id"), kw = first(p, "keyword").trim().toLowerCase(Locale.ROOT);
        for (Map<String, Object> pr : products) {
            if (!cat.isEmpty()) {
                if (inCategory(pr, cat)) found.add(pr);
            } else if (!kw.isEmpty() && !Boolean.TRUE.equals(pr.get("hidden"))) {
                String text = (tr(pr.get("name"), false) + " " + tr(pr.get("name"), true) + " " + s(pr, "sku") + " "
                        + s(pr, "brand")).toLowerCase(Locale.ROOT);
                if (text.contains(kw)) found.add(pr);
            }
        }
        return map("products", found.isEmpty() ? null : found.stream().map(x -> row(x, ar, c)).collect(Collectors.toList()));
    }

    private boolean inCategory(Map<String, Object> pr, String cat) {
        if (s(pr, "cat").equals(cat)) return true;
        for (Map<String, Object> c : categories)
            if (s(c, "id").equals(cat) && c.get("sub") != null)
                for (Map<String, Object> sub : l(c.get("sub"))) if (s(sub, "id").equals(s(pr, "cat"))) return true;
        return false;
    }

    private Object offers(boolean ar) {
        List<Object> rows = products.stream().filter(Store::specialActive).map(x -> row(x, ar, null)).collect(Collectors.toList());
        return map("products", rows.isEmpty() ? null : rows);
    }

    private Object productDetails(Map<String, String> p, boolean ar) {
        Map<String, Object> pr = product(first(p, "product_id"));
        if (pr == null) return fail("Product not found.");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("table", "catalog_product_entity");
        d.putAll(row(pr, ar, cust(p, "customer_id")));
        d.put("is_favorite", String.valueOf(d.get("is_favorite")));
        d.put("description", tr(pr.get("description"), ar).isEmpty() ? tr(pr.get("short"), ar) : tr(pr.get("description"), ar));
        Map<String, Object> spec = pr.get("spec") == null ? Map.of() : m(pr.get("spec"));
        for (String k : new String[] {"network", "lanch", "body", "display", "memory", "platform", "camera", "sound",
                "comms", "features", "battery", "misc", "tests"}) d.put(k, tr(spec.get(k), ar));
        if (pr.get("seller") != null) d.put("misc", "Brand: " + s(pr, "brand") + ", seller: " + s(pr, "seller_name")
                + ", " + s(pr, "city") + ", " + s(pr, "phone_number"));
        d.put("share_url", "https://shop.example/index.php/catalog/product/view/id/" + s(pr, "id"));
        d.put("super_attribute", "");
        d.put("imagegallery", "");
        d.put("additionalinfo", "");
        d.put("Gallery", ls(pr.get("images")).stream().map(x -> url(str(x), "catalog/product/")).collect(Collectors.toList()));
        return map("success", 1, "productdetails", d);
    }

    private Map<String, Object> row(Map<String, Object> pr, boolean ar, Map<String, Object> c) {
        String img = ls(pr.get("images")).isEmpty() ? url("default.png", "catalog/product/") : url(str(ls(pr.get("images")).get(0)), "catalog/product/");
        boolean sp = specialActive(pr);
        double pay = price(pr);
        Map<String, Object> r = map("product_id", s(pr, "id"), "product_name", tr(pr.get("name"), ar),
                "product_type", pr.get("type") == null ? "simple" : s(pr, "type"), "sku", s(pr, "sku"),
                "price", money(num(pr.get("price"))), "final_price", money(pay), "minimal_price", money(pay), "special_price", money(pay),
                "weight", money(num(pr.get("weight"))), "image", img, "small_image", img, "thumb_image", img,
                "special_from_date", sp ? DT.format((LocalDateTime) pr.get("_from")) : null,
                "special_to_date", sp ? DT.format((LocalDateTime) pr.get("_to")) : null,
                "short_description", tr(pr.get("short"), ar),
                "is_favorite", c != null && l(c.get("wishlist")).stream().anyMatch(w -> s(w, "product_id").equals(s(pr, "id"))) ? 1 : 0,
                "is_saleable", Boolean.FALSE.equals(pr.get("saleable")) ? "0" : "1");
        if (pr.get("seller") != null) {
            r.put("review_number", String.valueOf(reviews.stream().filter(x -> s(x, "product_id").equals(s(pr, "id"))).count()));
            r.put("number_image", String.valueOf(ls(pr.get("images")).size()));
            r.put("contact_seller", s(pr, "phone_number"));
            r.put("city_seller", s(pr, "city"));
        }
        return r;
    }

    private Object addWish(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id"), pr = product(first(p, "product_id"));
        if (c == null) return fail("Please sign in to use your wishlist.");
        if (pr == null) return fail("Product not found.");
        List<Map<String, Object>> w = l(c.get("wishlist"));
        if (w.stream().anyMatch(x -> s(x, "product_id").equals(s(pr, "id"))))
            return map("success", 1, "message", "This product is already in your wishlist.");
        w.add(map("wishlist_id", id(), "product_id", s(pr, "id")));
        return map("success", 1, "message", "The product was added to your wishlist.");
    }

    private Object removeWish(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return fail("Customer not found.");
        boolean removed = l(c.get("wishlist")).removeIf(x -> s(x, "product_id").equals(first(p, "product_id")));
        return removed ? map("success", 1, "message", "The product was removed from your wishlist.")
                : fail("This product is not in your wishlist.");
    }

    private Object wishlist(Map<String, String> p, boolean ar) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return map("success", 0, "message", "Customer not found.", "whistlistData", List.of());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> w : l(c.get("wishlist"))) {
            Map<String, Object> pr = product(s(w, "product_id"));
            if (pr == null) continue;
            Map<String, Object> r = row(pr, ar, c);
            r.put("wishlist_id", s(w, "wishlist_id"));
            rows.add(r);
        }
        return map("success", 1, "whistlistData", rows);
    }

    private Object reviews(Map<String, String> p) {
        return map("success", 1, "reviewdata", reviews.stream().filter(r -> s(r, "product_id").equals(first(p, "product_id")))
                .map(r -> map("title", s(r, "title"), "detail", s(r, "detail"), "nickname", s(r, "nickname"),
                        "created_at", s(r, "created_at"), "rating", s(r, "rating"))).collect(Collectors.toList()));
    }

    private Object addReview(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id"), pr = product(first(p, "product_id"));
        if (c == null) return fail("Please sign in to write a review.");
        if (pr == null) return fail("Product not found.");
        if (first(p, "reviewdetail").isBlank()) return fail("Please write your review.");
        String nick = first(p, "nickname").isBlank() ? s(c, "firstname") + " " + s(c, "lastname") : first(p, "nickname");
        reviews.add(map("product_id", s(pr, "id"), "customer_id", s(c, "id"), "title", first(p, "reviewtitle"),
                "detail", first(p, "reviewdetail").trim(), "nickname", nick, "rating", first(p, "ratingoption", "ratingOption"),
                "created_at", DT.format(LocalDateTime.now())));
        return map("success", 1, "message", "Thank you, your review was added.");
    }

    private Object cart(Map<String, String> p, boolean ar) {
        Map<String, Object> c = cust(p, "customer_id");
        List<Object> items = new ArrayList<>();
        double subtotal = 0;
        long qty = 0;
        boolean credit = false;
        for (Map<String, Object> line : c == null ? List.<Map<String, Object>>of() : lines(c)) {
            Map<String, Object> pr = product(s(line, "product_id"));
            long q = (long) num(line.get("qty"));
            subtotal += price(pr) * q;
            qty += q;
            credit |= pr.get("credit") != null;
            String img = ls(pr.get("images")).isEmpty() ? "default.png" : str(ls(pr.get("images")).get(0));
            items.add(map("quote_id", s(line, "quote_id"), "created_at", s(line, "created_at"), "product_id", s(pr, "id"),
                    "product_name", tr(pr.get("name"), ar), "thumbnail", url(img, "catalog/product/"), "sku", s(pr, "sku"),
                    "qty", q, "unit_price", money(price(pr)), "final_price", money(price(pr) * q), "options", ""));
        }
        double discount = c == null ? 0 : discount(c, subtotal);
        Map<String, Object> box = map("cart_itmes", items, "items_count", items.size(), "items_qty", qty,
                "subtotal", money(subtotal), "discount", money(discount),
                "subtotal_with_discount", c == null || c.get("promo") == null ? "" : String.format(Locale.ROOT, "%.2f", subtotal - discount),
                "grand_total", money(subtotal - discount), "promo_code", c == null || c.get("promo") == null ? "" : s(c, "promo"),
                "check_credit", credit ? "1" : "0");
        return map("success", c == null ? 0 : 1, "message", c == null ? "Customer not found." : "", "CartProduct", List.of(box));
    }

    private List<Map<String, Object>> lines(Map<String, Object> c) {
        List<Map<String, Object>> cart = l(c.get("cart"));
        cart.removeIf(line -> product(s(line, "product_id")) == null);
        return cart;
    }

    private Object cartAdd(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id"), pr = product(first(p, "product_id"));
        if (c == null) return fail("Please sign in first.");
        if (pr == null) return fail("Product not found.");
        if (Boolean.FALSE.equals(pr.get("saleable"))) return fail("This product can't be bought directly.");
        long q = first(p, "qty").isEmpty() ? 1 : Math.max(1, (long) num(first(p, "qty")));
        addLine(c, pr, q);
        return map("success", 1, "message", "The product was added to your cart.", "items_count", lines(c).size());
    }

    private void addLine(Map<String, Object> c, Map<String, Object> pr, long q) {
        for (Map<String, Object> line : lines(c)) {
            if (s(line, "product_id").equals(s(pr, "id"))) { line.put("qty", (long) num(line.get("qty")) + q); return; }
        }
        l(c.get("cart")).add(map("quote_id", id(), "product_id", s(pr, "id"), "qty", q, "created_at", DT.format(LocalDateTime.now())));
    }

    private Map<String, Object> line(Map<String, Object> c, Map<String, String> p) {
        Map<String, Object> line = find(lines(c), "product_id", first(p, "product_id"));
        return line != null ? line : find(lines(c), "quote_id", first(p, "quote_id"));
    }

    private Object cartUpdate(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return fail("Customer not found.");
        Map<String, Object> line = line(c, p);
        if (line == null) return fail("This item is not in your cart.");
        if (first(p, "qty").isEmpty()) return fail("The quantity is missing.");
        long q = (long) num(first(p, "qty"));
        if (q <= 0) l(c.get("cart")).remove(line); else line.put("qty", q);
        return map("success", 1, "message", "Your cart was updated.", "items_count", lines(c).size());
    }

    private Object cartDelete(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return fail("Customer not found.");
        Map<String, Object> line = find(lines(c), "quote_id", first(p, "quote_id"));
        if (line == null) return fail("This item is not in your cart.");
        l(c.get("cart")).remove(line);
        return map("success", 1, "message", "The item was removed from your cart.", "items_count", lines(c).size());
    }

    private double discount(Map<String, Object> c, double subtotal) {
        Map<String, Object> promo = c.get("promo") == null ? null : promo(s(c, "promo"));
        if (promo == null) return 0;
        double v = num(promo.get("value"));
        return Math.min(subtotal, s(promo, "type").equals("percent") ? Math.round(subtotal * v) / 100.0 : v);
    }

    private Map<String, Object> promo(String code) {
        return promos.stream().filter(x -> s(x, "code").equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }

    private Object promo(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        Map<String, Object> promo = promo(first(p, "code"));
        if (promo == null) return fail("The promo code is not valid.");
        if (c == null) return fail("Customer not found.");
        if (lines(c).isEmpty()) return fail("Your cart is empty.");
        c.put("promo", s(promo, "code"));
        return map("success", 1, "message", "The promo code " + s(promo, "code") + " was applied.");
    }

    private Object placeOrder(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return fail("Customer not found.");
        List<Map<String, Object>> cart = lines(c);
        if (cart.isEmpty()) return fail("Your cart is empty.");
        String pay = first(p, "payment_method");
        Map<String, Object> method = find(l(data.get("payment_methods")), "code", pay);
        if (method == null) return fail("Please choose a payment method.");
        String cityName = first(p, "shipping_city", "billing_city");
        Map<String, Object> city = cities.stream().filter(x -> s(x, "city_en").equalsIgnoreCase(cityName)
                || s(x, "city_ar").equals(cityName)).findFirst().orElse(null);
        if (city == null) return fail("Please choose a city.");
        if (first(p, "shipping_street", "billing_street").isBlank()) return fail("Please enter your address.");
        double subtotal = 0;
        boolean buysCredit = false;
        for (Map<String, Object> line : cart) {
            Map<String, Object> pr = product(s(line, "product_id"));
            subtotal += price(pr) * num(line.get("qty"));
            buysCredit |= pr.get("credit") != null;
        }
        double discount = discount(c, subtotal), shipping = num(city.get("price"));
        double total = Math.round((subtotal - discount + shipping) * 100) / 100.0;
        double asked = Boolean.TRUE.equals(method.get("wallet")) ? total : Math.max(0, num(first(p, "credit_amount")));
        double used = Math.min(asked, total), balance = num(c.get("credit"));
        if (used > balance + 0.001) return fail("You don't have enough credit in your wallet.");
        if (buysCredit && used > 0) return fail("Wallet credit can't be paid with wallet credit.");
        if (buysCredit && pay.equals("cashondelivery")) return fail("Cash on delivery is not available for wallet credit.");

        List<Object> items = new ArrayList<>();
        String orderId = id(), inc = String.valueOf(100000000 + Long.parseLong(orderId));
        for (Map<String, Object> line : cart) {
            Map<String, Object> pr = product(s(line, "product_id"));
            long q = (long) num(line.get("qty"));
            String options = "";
            if (Boolean.TRUE.equals(pr.get("code"))) {
                List<String> made = new ArrayList<>();
                for (int k = 0; k < q; k++) {
                    String code = String.valueOf(100000 + rnd.nextInt(900000));
                    ls(c.get("codes")).add(code);
                    made.add(code);
                }
                options = "Bidding code: " + String.join(", ", made);
                System.out.println("[store] bidding code(s) for customer " + s(c, "id") + ": " + made);
            }
            items.add(item(pr, q, options));
            if (pr.get("credit") != null) credit(c, num(pr.get("credit")) * q, "Wallet credit bought, order #" + inc);
        }
        if (used > 0) credit(c, -used, "Paid for order #" + inc);
        Map<String, Object> o = addOrder(orderId, c, items, discount, city, first(p, "shipping_street", "billing_street"),
                first(p, "shipping_firstname") + " " + first(p, "shipping_lastname"), LocalDateTime.now(), "pending");
        o.put("paid_by_wallet", used);
        o.put("payment_method", pay);
        c.put("cart", new ArrayList<>());
        c.remove("promo");
        return map("success", 1, "message", "Thank you, your order was placed.", "OrderInformation",
                List.of(map("orderid", s(o, "increment_id"), "order_id", s(o, "order_id"), "grand_total", money(total),
                        "paid_by_wallet", money(used))));
    }

    private Map<String, Object> item(Map<String, Object> pr, long q, String options) {
        return map("product_id", s(pr, "id"), "name", pr.get("name"), "sku", s(pr, "sku"), "qty", q, "unit_price", price(pr),
                "image", ls(pr.get("images")).isEmpty() ? "default.png" : ls(pr.get("images")).get(0), "options", options);
    }

    private Map<String, Object> addOrder(String orderId, Map<String, Object> c, List<Object> items, double discount,
                                         Map<String, Object> city, String street, String shipTo, LocalDateTime when, String status) {
        double subtotal = 0;
        for (Object i : items) subtotal += num(m(i).get("unit_price")) * num(m(i).get("qty"));
        double shipping = num(city.get("price"));
        Map<String, Object> o = map("order_id", orderId, "increment_id", String.valueOf(100000000 + Long.parseLong(orderId)),
                "customer", s(c, "id"), "date", DT.format(when), "ship_to", shipTo, "status", status, "items", items,
                "subtotal", subtotal, "discount", discount, "shipping", shipping,
                "grand_total", Math.round((subtotal - discount + shipping) * 100) / 100.0, "city", s(city, "city_en"), "street", street);
        orders.add(o);
        return o;
    }

    private void credit(Map<String, Object> c, double amount, String detail) {
        double balance = num(c.get("credit")) + amount;
        c.put("credit", balance);
        l(c.get("history")).add(map("data", DT.format(LocalDateTime.now()), "detail", detail, "amount", amount, "end_balance", balance));
    }

    private Object orderHistory(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        if (c == null) return map("message", "Customer not found.", "orderlisting", List.of());
        List<Object> rows = new ArrayList<>();
        for (int k = orders.size() - 1; k >= 0; k--) {
            Map<String, Object> o = orders.get(k);
            if (!s(o, "customer").equals(s(c, "id"))) continue;
            rows.add(map("order_date", s(o, "date"), "increment_id", s(o, "increment_id"), "order_id", s(o, "order_id"),
                    "ship_to", s(o, "ship_to"), "status", s(o, "status"), "base_grand_total", money(num(o.get("grand_total"))),
                    "grand_total", money(num(o.get("grand_total"))), "base_currency_code", "JOD", "order_currency_code", "JOD",
                    "order_currency_symbol", "JD", "subtotal", money(num(o.get("subtotal"))),
                    "shipping_amount", money(num(o.get("shipping"))), "discount_amount", money(num(o.get("discount")))));
        }
        return map("message", rows.isEmpty() ? "You have not placed any orders yet." : "Your orders", "orderlisting", rows);
    }

    private Object orderDetails(Map<String, String> p, boolean ar) {
        Map<String, Object> c = cust(p, "customer_id");
        Map<String, Object> o = c == null ? null : orders.stream().filter(x -> s(x, "customer").equals(s(c, "id"))
                && (s(x, "order_id").equals(first(p, "order_id")) || s(x, "increment_id").equals(first(p, "order_id"))))
                .findFirst().orElse(null);
        if (o == null) return map("success", 0, "message", "Order not found.", "OrderInformation", List.of(map("order_itmes", List.of())));
        List<Object> items = l(o.get("items")).stream().map(i -> map("product_id", s(i, "product_id"),
                "product_name", tr(i.get("name"), ar) + (s(i, "options").isEmpty() ? "" : " (" + s(i, "options") + ")"),
                "thumbnail", url(s(i, "image"), "catalog/product/"), "sku", s(i, "sku"), "qty", s(i, "qty"),
                "unit_price", money(num(i.get("unit_price"))), "options", s(i, "options"))).collect(Collectors.toList());
        return map("success", 1, "OrderInformation", List.of(map("order_id", s(o, "order_id"), "increment_id", s(o, "increment_id"),
                "status", s(o, "status"), "subtotal", money(num(o.get("subtotal"))), "shipping_amount", money(num(o.get("shipping"))),
                "discount_amount", money(num(o.get("discount"))), "grand_total", money(num(o.get("grand_total"))), "order_itmes", items)));
    }

    private Map<String, Object> auctionRow(Map<String, Object> a, Map<String, Object> c, boolean ar) {
        Map<String, Object> pr = product(s(a, "product_id")), top = topBid(a);
        LocalDateTime start = (LocalDateTime) a.get("_start"), end = (LocalDateTime) a.get("_end");
        List<Object> steps = ls(a.get("steps"));
        return map("productauction_id", s(a, "id"), "product_id", s(a, "product_id"), "product_name", tr(pr.get("name"), ar),
                "init_price", money(num(a.get("init_price"))), "reserved_price", money(num(a.get("reserved_price"))),
                "min_interval_price", str(steps.get(0)), "central_values", str(steps.get(1)), "max_interval_price", str(steps.get(2)),
                "start_date", D.format(start), "start_time", T.format(start), "end_date", D.format(end), "end_time", T.format(end),
                "created_time", DT.format(start), "update_time", DT.format(top == null ? start : (LocalDateTime) top.get("time")),
                "status", status(a), "is_applied", "1", "limit_time", "0", "multi_winner", "0",
                "price_bid_one", str(steps.get(0)), "price_bid_two", str(steps.get(1)), "price_bid_three", str(steps.get(2)),
                "featured", "1", "allow_buyout", "0", "day_to_buy", "3",
                "baseImageUrl", url(str(ls(pr.get("images")).get(0)), "catalog/product/"), "currentPrice", money(current(a)),
                "BidderName", top == null ? null : name(find(customers, "id", s(top, "customer"))),
                "usecode", c != null && !ls(c.get("codes")).isEmpty() ? 1 : 0);
    }

    private static String status(Map<String, Object> a) {
        LocalDateTime now = LocalDateTime.now();
        return now.isAfter((LocalDateTime) a.get("_end")) ? "5" : now.isBefore((LocalDateTime) a.get("_start")) ? "0" : "1";
    }

    private Map<String, Object> topBid(Map<String, Object> a) {
        return bids.stream().filter(b -> s(b, "auction").equals(s(a, "id"))).max(Comparator.comparingDouble(b -> num(b.get("price")))).orElse(null);
    }

    private double current(Map<String, Object> a) {
        Map<String, Object> top = topBid(a);
        return top == null ? num(a.get("init_price")) : num(top.get("price"));
    }

    private Object bid(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        Map<String, Object> a = auctions.stream().filter(x -> s(x, "product_id").equals(first(p, "product_id"))
                || s(x, "id").equals(first(p, "productauction_id"))).findFirst().orElse(null);
        if (c == null) return map("product", "Please sign in to bid.");
        if (a == null) return map("product", "This auction does not exist.");
        if (!status(a).equals("1")) return map("product", status(a).equals("5") ? "This auction has ended." : "This auction has not started yet.");
        if (ls(c.get("codes")).isEmpty()) return map("product", "You need a bidding code to bid.");
        double price = num(first(p, "bid_price")), min = current(a) + num(ls(a.get("steps")).get(0));
        Map<String, Object> top = topBid(a);
        if (top != null && s(top, "customer").equals(s(c, "id"))) return map("product", "You already have the highest bid.");
        if (price < min - 0.001) return map("product", "Your bid must be at least " + money(min).replace(".0000", "") + " JD.");
        bids.add(map("id", id(), "auction", s(a, "id"), "customer", s(c, "id"), "price", price, "time", LocalDateTime.now()));
        return map("product", "You have placed the highest bid.", "currentPrice", money(price), "BidderName", name(c));
    }

    private Object myBids(Map<String, String> p, boolean ar) {
        Map<String, Object> c = cust(p, "customer_id");
        List<Object> rows = new ArrayList<>();
        for (int k = bids.size() - 1; c != null && k >= 0; k--) {
            Map<String, Object> b = bids.get(k);
            if (!s(b, "customer").equals(s(c, "id"))) continue;
            Map<String, Object> a = find(auctions, "id", s(b, "auction")), pr = product(s(a, "product_id")), top = topBid(a);
            boolean lead = top == b, over = status(a).equals("5");
            LocalDateTime t = (LocalDateTime) b.get("time");
            rows.add(map("auctionbid_id", s(b, "id"), "productauction_id", s(a, "id"), "product_id", s(a, "product_id"),
                    "product_name", tr(pr.get("name"), ar), "customer_id", s(c, "id"), "customer_name", name(c),
                    "customer_email", s(c, "email"), "customer_phone", s(c, "mobile"), "customer_address", "",
                    "bidder_name", name(c), "order_id", "", "created_time", T.format(t), "created_date", D.format(t),
                    "price", money(num(b.get("price"))),
                    "status", over ? (lead ? "Won" : "Lost") : (lead ? "Highest bid" : "Outbid"), "store_id", "1",
                    "auctioninfo", "", "auctionlistinfo", "", "baseImageUrl", url(str(ls(pr.get("images")).get(0)), "catalog/product/"),
                    "currentPrice", money(current(a)), "BidderName", top == null ? null : name(find(customers, "id", s(top, "customer")))));
        }
        return map("listauction", rows);
    }

    private Map<String, Object> codeProduct() {
        return products.stream().filter(x -> Boolean.TRUE.equals(x.get("code"))).findFirst().orElseThrow();
    }

    private Object orderCode(Map<String, String> p) {
        Map<String, Object> c = cust(p, "castomer_id", "customer_id");
        if (c == null) return map("success", 0, "product", 0, "message", "Customer not found.");
        Map<String, Object> pr = codeProduct();
        if (find(lines(c), "product_id", s(pr, "id")) == null) addLine(c, pr, 1);
        return map("success", 1, "product", Long.parseLong(s(pr, "id")), "message", "A bidding code was added to your cart.");
    }

    private Object getCode(Map<String, String> p) {
        Map<String, Object> c = cust(p, "castomer_id", "customer_id");
        String code = first(p, "code").trim();
        boolean ok = !code.isEmpty() && (c != null ? ls(c.get("codes")).contains(code)
                : customers.stream().anyMatch(x -> ls(x.get("codes")).contains(code)));
        return map("success", ok ? 1 : 0, "product", ok ? Long.parseLong(s(codeProduct(), "id")) : 0L,
                "message", ok ? "The code is valid." : "The code is not valid.");
    }

    private Object saveProfile(Map<String, String> p) {
        Map<String, Object> c = cust(p, "seller_id", "sellerId", "customer_id");
        if (c == null) return map("in", 0, "msg", "Seller not found.");
        Map<String, Object> seller = new LinkedHashMap<>(p);
        seller.remove("seller_id");
        c.put("seller", seller);
        return map("in", 1, "msg", "Your seller profile was saved.");
    }

    private Object savePost(Map<String, String> p, List<StoreServer.Upload> files, boolean edit) {
        Map<String, Object> c = cust(p, "sellerId", "seller_id", "customer_id");
        Map<String, Object> ad = null;
        if (c != null && edit) {
            for (Map<String, Object> pr : products)
                if (s(c, "id").equals(s(pr, "seller")) && (s(pr, "id").equals(first(p, "product_id"))
                        || first(p, "product_id").isEmpty() && s(pr, "sku").equals(first(p, "imei")))) ad = pr;
            if (ad == null) return map("success", 0, "error", "No advertisement of yours has this IMEI.");
        }
        String problem = c == null ? "Seller not found."
                : c.get("seller") == null ? "Please save your seller profile first."
                : first(p, "name").isBlank() || first(p, "price").isBlank() || first(p, "phone_number").isBlank()
                        || first(p, "seller_name").isBlank() || first(p, "city").isBlank() ? "Please fill in all the fields."
                : !first(p, "imei").matches("\\d{15}") ? "The IMEI must have 15 digits."
                : !first(p, "price").trim().matches("\\d+(\\.\\d+)?") ? "The price is not valid."
                : files.isEmpty() && !edit ? "Please add at least one photo." : null;
        if (problem != null) return edit ? map("success", 0, "error", problem) : map("msg", map("in", 0, "msg", problem));
        if (ad == null) {
            ad = map("id", id(), "cat", "16", "seller", s(c, "id"), "images", new ArrayList<>());
            products.add(ad);
        }
        ad.put("name", first(p, "name").trim());
        ad.put("sku", first(p, "imei"));
        ad.put("price", Double.parseDouble(first(p, "price").trim()));
        ad.put("short", first(p, "description"));
        for (String k : new String[] {"brand", "phone_number", "seller_name", "city"}) ad.put(k, first(p, k));
        if (!files.isEmpty()) {
            List<Object> images = new ArrayList<>();
            for (StoreServer.Upload u : files) {
                byte[] b = u.data();
                String ext = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "png" : "jpg";
                String path = "/media/ads/" + s(ad, "id") + "_" + images.size() + "." + ext;
                uploads.put(path, b);
                images.add("https://store.example" + path);
            }
            ad.put("images", images);
        }
        return map("msg", map("in", 1, "msg", edit ? "Your advertisement was updated."
                : "Your advertisement was sent and is waiting for approval.", "product_id", s(ad, "id")));
    }

    private Object manageProducts(Map<String, String> p) {
        Map<String, Object> c = cust(p, "seller_id", "sellerId", "customer_id");
        return map("products", products.stream().filter(x -> c != null && s(c, "id").equals(s(x, "seller"))).map(x -> {
            Map<String, Object> r = row(x, false, c);
            return map("product_id", r.get("product_id"), "product_name", r.get("product_name"), "product_type", r.get("product_type"),
                    "sku", r.get("sku"), "price", r.get("price"), "thumb_image", r.get("thumb_image"), "description", s(x, "short"),
                    "seller_name", s(x, "seller_name"), "brand", s(x, "brand"), "phone_number", s(x, "phone_number"), "city", s(x, "city"));
        }).collect(Collectors.toList()));
    }

    private Object deleteAd(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id", "seller_id", "sellerId"), ad = product(first(p, "product_id"));
        if (c == null || ad == null || !s(c, "id").equals(s(ad, "seller")))
            return map("msg", map("in", 0, "msg", "This advertisement is not yours or does not exist."));
        products.remove(ad);
        return map("msg", map("in", 1, "msg", "Your advertisement was deleted."));
    }

    private Object creditHistory(Map<String, String> p) {
        Map<String, Object> c = cust(p, "customer_id");
        List<Object> rows = new ArrayList<>();
        if (c != null) for (Map<String, Object> h : l(c.get("history")))
            rows.add(0, map("data", s(h, "data"), "detail", s(h, "detail"), "amount_credit", money(num(h.get("amount"))),
                    "end_balance", money(num(h.get("end_balance"))), "type", num(h.get("amount")) < 0 ? "debit" : "credit"));
        return rows;
    }

    private long totalPoints(Map<String, Object> c) {
        return m(c.get("points")).values().stream().mapToLong(v -> (long) num(v)).sum();
    }

    private Object points(Map<String, String> p) {
        Map<String, Object> c = cust(p, "user_id", "customer_id");
        if (c == null) return map("status", "404", "msg", "User not found.", "dataObject", List.of());
        return map("status", "200", "dataObject", List.of(map("points", String.valueOf(totalPoints(c)))));
    }

    private Object userPoints(Map<String, String> p) {
        Map<String, Object> c = cust(p, "user_id", "customer_id");
        if (c == null) return map("status", "404", "msg", "User not found.", "dataObject", List.of());
        List<Object> rows = new ArrayList<>();
        m(c.get("points")).forEach((comp, pts) -> rows.add(map("points", str(pts), "competition_id", comp,
                "competition_name", s(find(competitions, "id", comp), "name"))));
        return rows.isEmpty() ? map("status", "404", "msg", "You have no points yet.", "dataObject", rows) : map("status", "200", "dataObject", rows);
    }

    private static boolean open(Map<String, Object> x) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore((LocalDateTime) x.get("_start")) && !now.isAfter((LocalDateTime) x.get("_end"));
    }

    private Map<String, Object> question(Map<String, Object> owner, Map<String, Object> q, boolean poll) {
        List<Object> answers = l(q.get("answers")).stream().map(x -> map("id", s(x, "id"), "question_id", s(q, "id"),
                "answer", s(x, "answer"), "T_f", Boolean.TRUE.equals(x.get("correct")) ? "1" : "0")).collect(Collectors.toList());
        String right = l(q.get("answers")).stream().filter(x -> Boolean.TRUE.equals(x.get("correct"))).map(x -> s(x, "id")).findFirst().orElse("0");
        return map("id", s(q, "id"), "question", s(q, "question"), "start_date", DT.format((LocalDateTime) owner.get("_start")),
                "end_date", DT.format((LocalDateTime) owner.get("_end")), "joker", poll ? "0" : s(q, "joker"),
                "points", poll ? "0" : s(q, "points"), "competition_id", s(owner, "id"), "answer_id", right, "answers", answers);
    }

    private Object competitions(Map<String, String> p) {
        Map<String, Object> c = cust(p, "user_id", "customer_id");
        if (c != null && !first(p, "FCM_ID").isEmpty() && !first(p, "FCM_ID").equals("null")) c.put("fcm", first(p, "FCM_ID"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> comp : competitions) {
            if (!open(comp)) continue;
            List<Object> qs = l(comp.get("questions")).stream().filter(q -> c == null || !m(c.get("answers")).containsKey(s(q, "id")))
                    .map(q -> question(comp, q, false)).collect(Collectors.toList());
            out.add(map("id", s(comp, "id"), "name", s(comp, "name"), "image", s(comp, "image"),
                    "start_date", DT.format((LocalDateTime) comp.get("_start")), "end_date", DT.format((LocalDateTime) comp.get("_end")),
                    "questions", qs));
        }
        return out.isEmpty() ? map("status", "404", "msg", "There is no competition now.", "dataObject", out) : map("status", "200", "dataObject", out);
    }

    private Object setAnswer(Map<String, String> p) {
        Map<String, Object> c = cust(p, "user_id", "customer_id");
        for (Map<String, Object> comp : competitions) {
            for (Map<String, Object> q : l(comp.get("questions"))) {
                if (!s(q, "id").equals(first(p, "question_id"))) continue;
                Map<String, Object> ans = find(l(q.get("answers")), "id", first(p, "answer_id"));
                if (ans == null) return map("status", "400", "msg", "This answer does not belong to the question.");
                boolean right = Boolean.TRUE.equals(ans.get("correct"));
                if (c == null || m(c.get("answers")).containsKey(s(q, "id")))
                    return map("status", "200", "msg", c == null ? "Thanks (not saved for guests)." : "Already answered.", "T_f", right ? "1" : "0");
                long pts = right ? (long) num(q.get("points")) * (s(q, "joker").equals("1") ? 2 : 1) : 1;
                m(c.get("answers")).put(s(q, "id"), s(ans, "id"));
                m(c.get("points")).merge(s(comp, "id"), pts, (x, y) -> (long) num(x) + (long) num(y));
                return map("status", "200", "msg", "Your answer was saved.", "T_f", right ? "1" : "0", "points", pts);
            }
        }
        return map("status", "404", "msg", "Question not found.");
    }

    private Object polls(Map<String, String> p) {
        Map<String, Object> c = cust(p, "user_id", "customer_id");
        for (Map<String, Object> poll : polls) {
            if (!open(poll)) continue;
            List<Object> qs = l(poll.get("questions")).stream().filter(q -> c == null || !m(c.get("poll_answers")).containsKey(s(q, "id")))
                    .map(q -> question(poll, q, true)).collect(Collectors.toList());
            if (!qs.isEmpty()) return map("status", "200", "dataObject", List.of(map("id", (long) num(poll.get("id")), "questions", qs)));
        }
        return map("status", "404", "msg", "There are no new polls.", "dataObject", List.of());
    }

    private Object setPollAnswer(Map<String, String> p) {
        Map<String, Object> c = cust(p, "user_id", "customer_id");
        for (Map<String, Object> poll : polls) {
            for (Map<String, Object> q : l(poll.get("questions"))) {
                if (!s(q, "id").equals(first(p, "question_id"))) continue;
                Map<String, Object> ans = find(l(q.get("answers")), "id", first(p, "answer_id"));
                if (ans == null) return map("status", "400", "msg", "This answer does not belong to the question.");
                if (c == null) return map("status", "404", "msg", "User not found.");
                if (m(c.get("poll_answers")).putIfAbsent(s(q, "id"), s(ans, "id")) == null)
                    ans.put("votes", (long) num(ans.get("votes")) + 1);
                return map("status", "200", "msg", "Thank you for your vote.", "votes", ans.get("votes"));
            }
        }
        return map("status", "404", "msg", "Question not found.");
    }

    synchronized Object graph(String path, Map<String, String> p) {
        System.out.println("[store] graph.facebook.com" + path + " " + p.keySet());
        if (p.containsKey("batch")) {
            List<Object> out = new ArrayList<>();
            for (Object o : l(Json.parse(p.get("batch")))) {
                out.add(map("code", 200, "headers", List.of(map("name", "Content-Type", "value", "text/javascript; charset=UTF-8")),
                        "body", Json.write(graphOne(s(m(o), "relative_url"), p.get("access_token")))));
            }
            return out;
        }
        return graphOne(path, p.get("access_token"));
    }

    private Object graphOne(String path, String token) {
        String bare = path.replaceAll("\\?.*", "").replaceAll("/+$", "");
        if (bare.equals("me") || bare.endsWith("/me")) {  // the profile the access token was given to, else the first
            Map<String, Object> me = new LinkedHashMap<>(l(data.get("facebook")).stream().filter(f -> s(f, "token").equals(token))
                    .findFirst().orElse(l(data.get("facebook")).get(0)));
            me.remove("token");
            return me;
        }
        return map("data", List.of(), "success", true);
    }

    byte[] upload(String path) {
        return uploads.get(path);
    }

    private Map<String, Object> newCustomer(String fn, String ln, String email, String mobile, String password) {
        Map<String, Object> c = map("id", id(), "firstname", fn, "lastname", ln, "email", email, "mobile", mobile,
                "password", password, "credit", 0.0, "cart", new ArrayList<>(), "wishlist", new ArrayList<>(), "codes", new ArrayList<>(),
                "history", new ArrayList<>(), "points", new LinkedHashMap<>(), "answers", new LinkedHashMap<>(),
                "poll_answers", new LinkedHashMap<>());
        customers.add(c);
        System.out.println("[store] new customer " + s(c, "id") + " " + fn + " " + ln + " +" + mobile + " " + email);
        return c;
    }

    private static Map<String, Object> userdata(Map<String, Object> c, boolean withCode) {
        String mobile = s(c, "mobile");
        if (!withCode && mobile.startsWith("962")) mobile = mobile.substring(3);
        return map("customer_id", s(c, "id"), "firstname", s(c, "firstname"), "lastname", s(c, "lastname"),
                "email", s(c, "email"), "mobile", mobile);
    }

    private static String name(Map<String, Object> c) {
        return c == null ? "" : s(c, "firstname") + " " + s(c, "lastname");
    }

    private static String norm(String mobile) {
        String d = mobile.replaceAll("\\D", "");
        if (d.startsWith("00")) d = d.substring(2);
        if (d.startsWith("9620") && d.length() == 13) d = "962" + d.substring(4);
        if (d.startsWith("0") && d.length() == 10) d = d.substring(1);
        if (d.length() == 9) d = "962" + d;
        return d;
    }

    private Map<String, Object> byMobile(String mobile) {
        return mobile.isEmpty() ? null : find(customers, "mobile", mobile);
    }

    private Map<String, Object> byEmail(String email) {
        return email.isBlank() ? null : customers.stream().filter(c -> s(c, "email").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private Map<String, Object> cust(Map<String, String> p, String... keys) {
        String v = first(p, keys);
        return v.isEmpty() ? null : find(customers, "id", v);
    }

    private Map<String, Object> product(String id) {
        return find(products, "id", id);
    }

    private static boolean specialActive(Map<String, Object> pr) {
        LocalDateTime now = LocalDateTime.now();
        return pr.get("special") != null && pr.get("_to") != null
                && !now.isBefore((LocalDateTime) pr.get("_from")) && !now.isAfter((LocalDateTime) pr.get("_to"));
    }

    private static double price(Map<String, Object> pr) {
        return specialActive(pr) ? num(pr.get("special")) : num(pr.get("price"));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        return list.stream().filter(x -> s(x, key).equals(value)).findFirst().orElse(null);
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty() && !p.get(k).equals("null")) return p.get(k);
        return "";
    }

    private static Map<String, Object> fail(String message) {
        return map("success", 0, "message", message);
    }

    private synchronized String id() {
        return String.valueOf(nextId++);
    }

    private static LocalDateTime day(Object days, String time) {
        return LocalDate.now().plusDays((long) num(days)).atTime(LocalTime.parse(time == null || time.isEmpty() ? "00:00:00" : time));
    }

    private static String url(String file, String folder) {
        return file.startsWith("http") ? file : MEDIA + folder + file;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.4f", v);
    }

    private static String tr(Object v, boolean ar) {
        if (v instanceof Map<?, ?> t) return str(ar && t.get("ar") != null ? t.get("ar") : t.get("en"));
        return str(v);
    }

    private static String str(Object o) {
        if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return String.valueOf(d.longValue());
        return o == null ? "" : o.toString();
    }

    private static String s(Map<String, Object> m, String k) {
        return m == null ? "" : str(m.get(k));
    }

    private static double num(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        try {
            return Double.parseDouble(Objects.toString(o, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> m(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> ls(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> l(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }
}
