package app.valviro.dradavo;

/**
 * The lone-worker manager as the DradaVo detector it creates sees it: the detector keeps it as
 * its owner.
 */
public interface ValviRoListener {
}
