/*
 * Plain string tests and splits on node paths, each decided by the first '@', '/' or '%'.
 */
package unnamed;

/**
 * Node paths are JIDs: "room@service" is a conference, "room@service/nick" a member's channel,
 * a JID without '@' a transport, and "chan%server@gateway" a channel on a gateway's server.
 */
final class NameUtil {
    static boolean isTransport(String path) {
        return -1 == path.indexOf('@');
    }

    static boolean isConference(String name) {
        return -1 != name.indexOf('@') && -1 == name.indexOf('/');
    }

    static boolean isServer(String path) {
        return -1 != path.indexOf('%');
    }

    // the part after the first '/', the nick of "conference/nick"
    static String getParent(String path, String def) {
        // 'room@svc/nick' gives 'nick'; a path without '/' gives def.
        int i = path.indexOf('/');
        return (-1 == i) ? def : path.substring(i + 1);
    }

    static String getParentPath(String path) {
        // 'room@svc/nick' gives 'room@svc'; without '/' the path is returned whole.
        int i = path.indexOf('/');
        return (-1 == i) ? path : path.substring(0, i);
    }

    static String getHost(String name) {
        name = getParentPath(name);
        // Without '@', indexOf gives -1 and the whole bare name is returned.
        return name.substring(name.indexOf('@') + 1);
    }

    // an empty child name leaves the parent's path
    static String childPath(String path) {
        // 'room@svc/' gives 'room@svc'.
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
