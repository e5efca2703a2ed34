package bars;

/** Light (dark-icon) appearance of the status and navigation bars. */
public interface BarAppearance {
    void setLightStatusBars(boolean light);

    void setLightNavigationBars(boolean light);
}
