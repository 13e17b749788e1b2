package app.binder;

/**
 * Type of BinderStub's shared proxy cache slot.
 */
interface ProxyCache {
}
