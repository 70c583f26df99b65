package app.ui;

import app.particles.ParticleSystem;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

/**
 * Spawns through a ParticleSystem at random points inside its own bounds.
 */
public class Spawner extends DragWidget {
  private ParticleSystem source;
  private Random random;
  private int maxCount;
  private int frame;
  private int remaining;

  public Spawner() {
    random = new Random();
    setMaxCount(1);
    // Defaults: a new burst only once no particle of its layer is alive (maxCount 1), and four bursts.
    setRemaining(4);
  }

  /**
   * Result lies in [0, width) while a Random is present: drawContent adds the drawn position,
   * which already holds the Target x and y.
   */
  public float randomX() {
    float value = 0;
    Random random = this.random;
    if (random != null) value += random.nextFloat() * getWidth();
    return value;
  }

  public float randomY() {
    float value = 0;
    Random random = this.random;
    if (random != null) value += random.nextFloat() * getHeight();
    return value;
  }

  public int getMaxCount() {
    return maxCount;
  }

  public void setRemaining(int value) {
    remaining = value;
  }

  public void setFrame(int frame) {
    this.frame = frame;
  }

  public void setMaxCount(int value) {
    maxCount = value;
  }

  public void setSource(ParticleSystem source) {
    this.source = source;
  }

  @Override
  protected void drawContent(Camera camera, SpriteBatch batch, float delta, Rectangle clip, float dx, float dy) {
    super.drawContent(camera, batch, delta, clip, dx, dy);
    // A negative remaining count spawns without limit
    if (source != null && source.drawLayer(batch, delta, frame) < getMaxCount() && (remaining < 0 || remaining > 0)) {
      // Negative counts are never decremented.
      if (remaining > 0) remaining--;
      source.spawn(randomX() + dx, randomY() + dy, frame, 0);
    }
  }
}
