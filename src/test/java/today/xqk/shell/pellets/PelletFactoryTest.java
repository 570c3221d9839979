/*
 * Checks how PelletFactory picks a pellet class from its flags and which pellets in a batch are
 * sandersonized, passing a null listener throughout.
 */
package today.xqk.shell.pellets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static today.xqk.shell.pellets.PelletFactory.getPellet;
import static today.xqk.shell.pellets.PelletFactory.getPellets;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PelletFactoryTest {
    @Test
    void getPelletPicksKindBySandersonizingThenLegacyThenInitiators() {
        // Sandersonizing wins first. Then, with the second flag on, more than three initiators
        // give PseudoPellet and three give TreePellet; with it off, they give OraclePelletAdapter
        // and FatwarePellet.
        assertEquals(SandersonPseudoPellet.class, getPellet(true, true, 4, null, false).getClass());
        assertEquals(PseudoPellet.class, getPellet(false, true, 4, null, false).getClass());
        assertEquals(TreePellet.class, getPellet(false, true, 3, null, false).getClass());
        assertEquals(OraclePelletAdapter.class, getPellet(false, false, 4, null, false).getClass());
        assertEquals(FatwarePellet.class, getPellet(false, false, 3, null, false).getClass());
    }

    @Test
    void getPelletsSandersonizesEveryTickCountthPelletAndNoneForZero() {
        List<AbstractPellet> pellets = getPellets(9, 3, false, 3, null, false);
        // With a tick count of 3, the 3rd, 6th and 9th pellets (indices 2, 5 and 8) are
        // sandersonized.
        assertEquals(List.of(2, 5, 8), IntStream.range(0, 9).filter(idx -> pellets.get(idx).isSandersonizePackets()).boxed().toList());
        // A tick count of 0 sandersonizes none rather than failing.
        assertTrue(getPellets(9, 0, false, 3, null, false).stream().noneMatch(AbstractPellet::isSandersonizePackets));
    }
}
