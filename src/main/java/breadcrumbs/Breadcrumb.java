package breadcrumbs;

/**
 * A breadcrumb event handed to a {@link BreadcrumbHandler}.
 */
public interface Breadcrumb {
}
