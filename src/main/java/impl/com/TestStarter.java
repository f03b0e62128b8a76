/*
 * Entry point whose main is empty, so running it does nothing and exits at once.
 */
package impl.com;

public class TestStarter {

	public static void main(String[] args) {
	}
	
}
