/*
 * Checks Starter.main. One start, made once for the class and confirmed with Yes, must leave a
 * showing SettingsPanel with the expected menu and titled panels, and a later start in the same
 * JVM must be refused with a dialog.
 */
package impl;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

public class StarterTest {

    @BeforeClass
    public static void startFirstCopy() throws Exception {
        // main runs on its own thread because it blocks on a dialog that the test thread must
        // answer; join waits at most 10 seconds.
        Thread first = new Thread(() -> Starter.main(new String[0]));
        first.start();
        Ui.answer("Is that what you want to do?", JOptionPane.YES_OPTION);
        first.join(10_000);
    }

    @Test
    public void startOpensTheMainWindow() {
        SettingsPanel window = null;
        // If several showing SettingsPanel frames exist, the last one found is checked.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof SettingsPanel && frame.isShowing()) {
                window = (SettingsPanel) frame;
            }
        }
        assertEquals("Options", window.getJMenuBar().getMenu(0).getText());
        // Ui.all walks the component tree depth first, so the titles come in layout order.
        List<String> titles = Ui.all(window.getContentPane(), JPanel.class).stream()
                        .filter(p -> p.getBorder() instanceof TitledBorder)
                        .map(p -> ((TitledBorder) p.getBorder()).getTitle()).collect(Collectors.toList());
        assertEquals(List.of("Current IP", "New IP", "New Subnetmask"), titles);
    }

    @Test
    public void secondStartIsRefusedEvenAfterGarbageCollection() throws Exception {
        // Three collections with pauses give the collector chances to reclaim what the first start
        // left unreferenced; the refusal must still come after that.
        for (int i = 0; i < 3; i++) {
            System.gc();
            Thread.sleep(200);
        }
        Thread second = new Thread(() -> Starter.main(new String[0]));
        second.start();
        Ui.answer("Can not be started twice", JOptionPane.OK_OPTION);
        second.join(10_000);
    }
}
