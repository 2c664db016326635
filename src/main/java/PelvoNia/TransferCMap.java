package PelvoNia;

/**
 * Something whose 256-entry colour map can be sent to a ColorMapOwner.
 */
public interface TransferCMap {
   void transferColorMapTo(ColorMapOwner cmo);
}
