package e4;

import java.io.Serializable;

/**
 * A rule of the location SDK that suppresses repeated check-in/check-out actions.
 */
public class a_2 implements Serializable {
}
