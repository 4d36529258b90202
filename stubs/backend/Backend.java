// Stand-in for the app's backend server (the real one cannot be had): a small com.sun.net.httpserver
// server with an in-memory Store, answering the calls the presenters make with {code, message, data}.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Backend {
    /** The port main() uses when no argument is given. */
    public static final int DEFAULT_PORT = 8086;
    /** System property naming the seed file; default stubs/backend/seed.json below the working directory. */
    public static final String SEED_PROPERTY = "backend.seed";

    /** One endpoint: returns the envelope's data (null for none), a Raw body, or throws ApiError. */
    public interface Action {
        Object run(Req req);
    }

    /** A body sent as is instead of the JSON envelope (uploaded files, web pages). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static class Route {
        final String verb;
        final String[] parts;
        final Action action;
        int literals;

        Route(String verb, String pattern, Action action) {
            this.verb = verb;
            this.parts = Req.collapse(pattern).substring(1).split("/");
            this.action = action;
            for (String p : parts) {
                if (!p.startsWith("{")) {
                    literals++;
                }
            }
        }

        /** The path's {var} values in order, or null when the path does not fit. */
        List<String> match(String[] segs) {
            if (segs.length != parts.length) {
                return null;
            }
            List<String> vars = new ArrayList<String>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.add(segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;
    private ExecutorService executor;

    public Backend() {
        this(Store.load(seedFile()));
    }

    public Backend(Store store) {
        this.store = store;
        route("GET", "/files/{name}", new Action() {
            @Override
            public Object run(Req req) {
                Store.Upload up = Backend.this.store.files.get(req.var(0));
                if (up == null) {
                    throw new ApiError(404, "文件不存在");
                }
                return new Raw(up.type, up.bytes);
            }
        });
        AccountApi.register(this);
        HomeApi.register(this);
        VenuesApi.register(this);
        ClubsApi.register(this);
        CampaignsApi.register(this);
        MatchesApi.register(this);
        OrdersApi.register(this);
        MyApi.register(this);
        MessagesApi.register(this);
    }

    static File seedFile() {
        return new File(System.getProperty(SEED_PROPERTY, "stubs/backend/seed.json"));
    }

    /** Adds an endpoint; a pattern like "/users/{id}/follow". Fixed segments win over {var}s. */
    public void route(String verb, String pattern, Action action) {
        routes.add(new Route(verb, pattern, action));
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String verb = ex.getRequestMethod().toUpperCase();
        int status = 200;
        String message = "操作成功";
        Object data = null;
        try {
            Req req = new Req(ex, store, readAll(ex.getRequestBody()));
            Route found = null;
            List<String> vars = null;
            boolean pathKnown = false;
            String[] segs = req.path.substring(1).split("/");
            for (Route r : routes) {
                List<String> v = r.match(segs);
                if (v == null) {
                    continue;
                }
                pathKnown = true;
                if (r.verb.equals(verb) && (found == null || r.literals > found.literals)) {
                    found = r;
                    vars = v;
                }
            }
            if (found == null) {
                throw pathKnown ? new ApiError(405, "不支持的请求方法: " + verb)
                        : new ApiError(404, "接口不存在: " + req.path);
            }
            req.vars.addAll(vars);
            synchronized (store) {
                data = found.action.run(req);
            }
            message = req.message;
        } catch (ApiError e) {
            status = e.status;
            message = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            message = "服务器异常: " + e;
        }
        System.out.println("[backend] " + verb + " " + ex.getRequestURI() + " -> " + status
                + (status == 200 ? "" : " " + message));
        byte[] out;
        String type;
        if (data instanceof Raw) {
            out = ((Raw) data).bytes;
            type = ((Raw) data).type;
        } else {
            JsonObject env = new JsonObject();
            env.addProperty("code", status);
            env.addProperty("message", message);
            env.add("data", GSON.toJsonTree(data));
            out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Runs the stand-in alone: java backend.Backend [port]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Backend b = new Backend();
        int bound = b.start(port);
        System.out.println("[backend] listening on http://127.0.0.1:" + bound);
    }
}
