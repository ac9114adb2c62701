/*
 * Callback interface for changes to bass boost and 3D effect strength.
 */
package app.equalizer.listener;

public interface EqEffectListener {
  void onBassBoostChanged(int strength);

  void on3DEffectChanged(int strength);
}
