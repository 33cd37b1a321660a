/*
 * Runs a fixed set of particle systems, all loaded alike from one sheet, animation and colour.
 * start gives a stream to one slot and marks it active; update ticks only the active slots and
 * paint draws only them. The spawn, burst, tick and draw methods pass their arguments on
 * unchanged, so every effect draws from one pool. reset only deactivates the slots, while release
 * also clears their particles.
 */
import javax.microedition.lcdui.Graphics;

/*
 * A pool of particle systems over one sheet animation. A new effect takes a free system, or the
 * oldest one when none is free.
 */
public final class EffectLayer {

	private ParticleSystem[] systems;
	/**
	 * Start stamp of each slot, taken from started; a slot never started keeps 0, so the lowest
	 * stamp marks the oldest start.
	 */
	private int[] startOrder;
	private int started;

	public EffectLayer(int rid, int set, int anim, int colour, int count) {
		systems = new ParticleSystem[count];
		startOrder = new int[count];
		for (int i = 0; i < count; i++) {
			systems[i] = new ParticleSystem();
			systems[i].load(rid, set, anim, colour);
		}
	}

	public void start(int ox, int oy, int sx, int sy, int count, int minLife, int maxLife, boolean expires) {
		// Takes the first inactive slot at once; while every slot seen so far is active it keeps
		// the lowest stamp, so active slots stamped 4, 2, 3 give slot 1.
		int pick = 0;
		for (int i = 0; i < systems.length; i++) {
			if (!systems[i].active) {
				pick = i;
				break;
			}
			if (startOrder[i] < startOrder[pick]) {
				pick = i;
			}
		}
		systems[pick].initStream(ox, oy, sx, sy, count, minLife, maxLife, expires);
		systems[pick].active = true;
		startOrder[pick] = ++started;
	}

	public void spawnWin(int ox, int oy, int sx, int sy, int count, int minLife, int maxLife, boolean expires) {
		start(ox, oy, sx, sy, count, minLife, maxLife, expires);
	}

	public void spawnHit(int ox, int oy, int sx, int sy, int count, int minLife, int maxLife, boolean expires) {
		start(ox, oy, sx, sy, count, minLife, maxLife, expires);
	}

	public void spawn(int ox, int oy, int sx, int sy, int count, int minLife, int maxLife, boolean expires) {
		start(ox, oy, sx, sy, count, minLife, maxLife, expires);
	}

	public void burst(int ox, int oy, int sx, int sy, int count, int minLife, int maxLife, boolean expires) {
		start(ox, oy, sx, sy, count, minLife, maxLife, expires);
	}

	public void addEffect(int ox, int oy, int sx, int sy, int count, int minLife, int maxLife, boolean expires) {
		start(ox, oy, sx, sy, count, minLife, maxLife, expires);
	}

	/**
	 * elapsed is not passed on, so each active system advances one tick per call whatever the
	 * frame time.
	 */
	public void update(int elapsed) {
		for (int i = 0; i < systems.length; i++) {
			if (systems[i].active) {
				systems[i].tick();
			}
		}
	}

	public void tick(int elapsed) {
		update(elapsed);
	}

	public void paint(Graphics g) {
		for (int i = 0; i < systems.length; i++) {
			if (systems[i].active) {
				systems[i].draw(g);
			}
		}
	}

	public void draw(Graphics g) {
		paint(g);
	}

	public void reset() {
		for (int i = 0; i < systems.length; i++) {
			systems[i].active = false;
		}
	}

	public void release() {
		for (int i = 0; i < systems.length; i++) {
			systems[i].clearParticles();
			systems[i].active = false;
		}
	}
}
