package breadcrumbs;

/**
 * Receives breadcrumb events.
 */
public interface BreadcrumbHandler {
    void onBreadcrumb(Breadcrumb breadcrumb);
}
