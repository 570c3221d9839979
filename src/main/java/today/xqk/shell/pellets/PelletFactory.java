/*
 * Builds pellets of five concrete kinds from a set of flags, either one at a time or as a batch in
 * which every Nth pellet is sandersonized. getPellets calls getPellet in a loop and then, when
 * compressing, reports the batch through the progress listener.
 */
package today.xqk.shell.pellets;

import java.util.ArrayList;
import java.util.List;

import today.xqk.ProgressListener;

public class PelletFactory {
    private PelletFactory() {

    }

    public static List<AbstractPellet> getPellets(int pelletCount, int alphaPelletTickCount, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress)
    {
        List<AbstractPellet> pellets = new ArrayList<>(pelletCount * 2);

        int alphaOrBeta = 0;

        // alphaOrBeta counts up to alphaPelletTickCount and then resets to 0. With a tick count of
        // 3, only indexes 2, 5, 8 and so on get true. A tick count of 0 or below is never reached,
        // so no pellet is sandersonized.
        for (int idx = 0; idx < pelletCount; idx++) {
            // every alphaPelletTickCount-th pellet gets sandersonized packets
            AbstractPellet pellet = getPellet(++alphaOrBeta == alphaPelletTickCount, handleLegacyPseudopellets, maxInitiators, progressListener, compress);
            pellets.add(pellet);


            alphaOrBeta = alphaOrBeta == alphaPelletTickCount ?
                    0 : alphaOrBeta;
        }

        if (compress) {
            // Only the first pellet's class is named. With pelletCount 0, get(0) throws
            // IndexOutOfBoundsException.
            Class pelletTypeClass = pellets.get(0).getClass();
            progressListener.outPrintln("Generated " + pelletCount + " compression pellets of type \"" + pelletTypeClass.getSimpleName() + "\"");
        }

        return pellets;
    }

    public static AbstractPellet getPellet(boolean sandersonizePackets, boolean handleLegacyPseudopellets, int maxInitiators, ProgressListener progressListener, boolean compress)
    {
        AbstractPellet retVal;

        // Sandersonizing takes precedence over the other flags. Otherwise maxInitiators must be
        // strictly above 3 for the first branch, so a value of 3 gives TreePellet or
        // FatwarePellet.
        if (sandersonizePackets) {
            retVal = new SandersonPseudoPellet();
        } else if (handleLegacyPseudopellets) {
            if (maxInitiators > 3) {
                retVal = new PseudoPellet();
            } else {
                retVal = new TreePellet();
            }
        } else {
            if (maxInitiators > 3) {
                retVal = new OraclePelletAdapter();
            } else {
                retVal = new FatwarePellet();
            }
        }

        // The fields are filled through setters after no-argument construction, so seqId stays 0
        // and registerPellet is not called for these pellets.
        retVal.setSandersonizePackets(sandersonizePackets);
        retVal.setHandleLegacyPseudopellets(handleLegacyPseudopellets);
        retVal.setMaxInitiators(maxInitiators);
        retVal.setProgressListener(progressListener);
        retVal.setCompress(compress);

        return retVal;
    }
}
