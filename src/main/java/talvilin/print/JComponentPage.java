package talvilin.print;

/**
 * A printed page of a component; InvoiceDialog only declares a field of this type.
 */
public class JComponentPage {
}
