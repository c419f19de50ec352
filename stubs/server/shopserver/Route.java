package shopserver;

/**
 * One route of the replacement shop server (see ShopServer); the value returned is serialised by Gson.
 */
interface Route {
    Object handle(Req q) throws Exception;
}
