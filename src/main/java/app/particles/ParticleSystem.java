/*
 * Spawns short radial bursts of sprites and moves, fades and draws them, keeping every owner's
 * particles in one list tagged with a layer number. emit and spawn both go through burst, and
 * advance and render each touch only the layer they are given. The board calls draw twice per
 * frame, once to move layer 0 and once to render it, while drawLayer does both for another layer
 * in one call. render saves the batch colour before tinting and restores it afterwards.
 */
package app.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Short particle bursts drawn from the particle atlas (atlas 2): the board's cell effects, and the
 * bursts a Spawner places in the level-end dialog. A burst's type picks the atlas region (wrapping
 * round the region count). Board bursts (emit) live in layer 0; a Spawner's bursts live in the
 * layer it asks for, so each is moved and drawn only by its own owner.
 */
public class ParticleSystem {
	/** Particles per burst, their life in seconds and their start size. */
	private static final int BURST = 8;
	private static final float LIFE = 0.6F;
	private static final float SIZE = 40.0F;

	/**
	 * Empty when no atlas is given; particles are then still moved and counted but never drawn.
	 */
	private final Array<TextureAtlas.AtlasRegion> regions;
	private final Array<Particle> particles = new Array<Particle>();
	private final Color previous = new Color();

	private static class Particle {
		float x, y, speedX, speedY, delay, age;
		int type, layer;
	}

	public ParticleSystem(TextureAtlas atlas) {
		regions = atlas != null ? atlas.getRegions() : new Array<TextureAtlas.AtlasRegion>();
	}

	/** Starts a board burst at (x, y) after delay seconds. */
	public void emit(float x, float y, int type, float delay) {
		burst(x, y, type, delay, 0);
	}

	/** A Spawner's burst: the frame is both the type and the layer; delay counts 0.05 s steps. */
	public void spawn(float x, float y, int frame, int delay) {
		// Example: delay 4 starts the burst after 0.2 s, and a frame of 0 puts the burst in the
		// board's layer.
		burst(x, y, frame, delay * 0.05F, frame);
	}

	/**
	 * Moves the board's particles on (first pass, top false) or draws them over the board (top
	 * true).
	 */
	public void draw(SpriteBatch batch, float delta, boolean top) {
		if (top) {
			render(batch, 0);
		} else {
			advance(delta, 0);
		}
	}

	/** Moves and draws one layer's particles; returns how many are still alive there. */
	public int drawLayer(SpriteBatch batch, float delta, int layer) {
		advance(delta, layer);
		return render(batch, layer);
	}

	public void dispose() {
		particles.clear();
	}

	private void burst(float x, float y, int type, float delay, int layer) {
		for (int i = 0; i < BURST; i++) {
			Particle p = new Particle();
			float angle = MathUtils.random(MathUtils.PI2);
			float speed = MathUtils.random(150.0F, 350.0F);
			p.x = x;
			p.y = y;
			p.speedX = MathUtils.cos(angle) * speed;
			p.speedY = MathUtils.sin(angle) * speed;
			p.delay = delay;
			p.type = type;
			p.layer = layer;
			particles.add(p);
		}
	}

	private void advance(float delta, int layer) {
		// Walks backwards so that removeIndex does not shift the particles still to be visited.
		for (int i = particles.size - 1; i >= 0; i--) {
			Particle p = particles.get(i);
			if (p.layer != layer) {
				continue;
			}
			// The delay runs down first, and the part of delta that overshoots it is not added to
			// age.
			if (p.delay > 0) {
				p.delay -= delta;
				continue;
			}
			p.age += delta;
			if (p.age >= LIFE) {
				particles.removeIndex(i);
				continue;
			}
			p.x += p.speedX * delta;
			p.y += p.speedY * delta;
		}
	}

	private int render(SpriteBatch batch, int layer) {
		int alive = 0;
		previous.set(batch.getColor());
		for (Particle p : particles) {
			if (p.layer != layer) {
				continue;
			}
			// Counted before the delay and region checks, so waiting particles keep a layer's
			// count above zero.
			alive++;
			if (p.delay > 0 || regions.size == 0) {
				continue;
			}
			// Each particle shrinks and fades out over its life.
			float left = 1.0F - p.age / LIFE;
			// Example: at age 0.3 s, left is 0.5, so the sprite is 20 wide and drawn at half the
			// batch alpha.
			float size = SIZE * left;
			batch.setColor(previous.r, previous.g, previous.b, previous.a * left);
			// Example: type 10 with 8 regions draws region 2.
			batch.draw(regions.get(p.type % regions.size), p.x - size / 2, p.y - size / 2, size, size);
		}
		// Restores the colour so that anything drawn after the particles is not faded.
		batch.setColor(previous);
		return alive;
	}
}
