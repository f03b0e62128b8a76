package impl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Answers the program's option dialogs and finds its components, as a person at the screen would. */
final class Ui {

    private Ui() {
    }

    /** Waits for a showing option dialog whose message contains the text, answers it, returns the message. */
    static String answer(String text, Object option) throws Exception {
        return answer(text, null, option);
    }

    static String answer(String text, Object input, Object option) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    for (JOptionPane pane : all((JDialog) window, JOptionPane.class)) {
                        String message = String.valueOf(pane.getMessage());
                        if (message.contains(text)) {
                            SwingUtilities.invokeAndWait(() -> {
                                if (input != null) {
                                    pane.setInputValue(input);
                                }
                                pane.setValue(option);
                            });
                            return message;
                        }
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog saying: " + text);
    }

    /** Opens the main window as SettingsPanel does at the start and answers its question with Yes. */
    static SettingsPanel openWindow() throws Exception {
        AtomicReference<SettingsPanel> panel = new AtomicReference<>();
        Thread start = new Thread(() -> panel.set(new SettingsPanel()));
        start.start();
        answer("Is that what you want to do?", JOptionPane.YES_OPTION);
        start.join();
        return panel.get();
    }

    static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    static AbstractButton button(Container container, String text) {
        return all(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                        .orElseThrow();
    }

    /** Clicks later on the event thread, so that the test thread stays free to answer dialogs. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }
}
