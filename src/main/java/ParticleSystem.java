/*
 * Runs a pooled sprite particle effect with one shared Sprite. load binds the sheet, then
 * initBurst or initStream fills a fixed array with random offsets from an origin, scattered by
 * speed and angle ranges (mode 0) or inside a box (mode 1). Each draw renders live particles at
 * origin plus offset, advances their frame and respawns any past the frame limit in the same mode.
 * For expiring systems tick spends life and clears active on a tick that finds no live particle.
 */
import javax.microedition.lcdui.Graphics;

public final class ParticleSystem
{
	private Sprite sprite;
	/**
	 * Static, so it is shared by every system; each load resets it to 4.
	 */
	private static int frameLimit;
	boolean active;
	private boolean expires;
	private int originX;
	private int originY;
	public int tint;
	// per particle: [0] x, [1] y, [2] alive flag, [3] frame, [4] remaining life
	private int[][] particles;
	private int sheetId;
	private int sheetSet;
	private int animId;
	private int minSpeed;
	private int maxSpeed;
	private int minAngle;
	private int maxAngle;
	int boxWidth;
	private int boxHeight;
	/**
	 * Chooses how draw respawns particles: 0 by speed and angle, 1 within the box.
	 */
	private int mode;
	
	public final void load(int rid, int set, int anim, int colour)
	{
		this.tint = colour;
		frameLimit = 4;
		this.sheetId = rid;
		this.sheetSet = set;
		this.animId = anim;
		this.sprite = new Sprite();
		this.sprite.load(this.sheetId, this.sheetSet);
	}
	
	public final void initBurst(int ox, int oy, int count, int minS, int maxS, int minA, int maxA, int minLife, int maxLife, boolean expires)
	{
		if (this.particles != null)
		{
			this.particles = null;
		}
		// Replaces any previous pool; a count of zero gives an empty pool that draws nothing.
		this.particles = new int[count][5];
		int[] pos = { 0, 0 };
		this.originX = ox;
		this.originY = oy;
		this.expires = expires;
		this.minSpeed = minS;
		this.maxSpeed = maxS;
		this.minAngle = minA;
		this.maxAngle = maxA;
		this.mode = 0;
		for (int i = 0; i < this.particles.length; i++)
		{
			GameEngine.randomPoint(minS, maxS, minA, maxA, pos);
			this.particles[i][2] = 1;
			this.particles[i][0] = pos[0];
			this.particles[i][1] = pos[1];
			this.particles[i][4] = GameEngine.random(minLife, maxLife);
			// Random start frames keep particles from animating in lockstep.
			this.particles[i][3] = GameEngine.random(0, frameLimit);
			if (--count <= 0)
			{
				break;
			}
		}
	}
	
	public final void initStream(int ox, int oy, int sx, int sy, int count, int minLife, int maxLife, boolean expires)
	{
		this.particles = new int[count][5];
		this.mode = 1;
		this.originX = ox;
		this.originY = oy;
		this.boxWidth = sx;
		this.boxHeight = sy;
		int[] pos = { 0, 0 };
		this.expires = expires;
		for (int i = 0; i < this.particles.length; i++)
		{
			GameEngine.randomPointInBox(sx, sy, pos);
			this.particles[i][2] = 1;
			this.particles[i][0] = pos[0];
			this.particles[i][1] = pos[1];
			this.particles[i][4] = GameEngine.random(minLife, maxLife);
			this.particles[i][3] = GameEngine.random(0, frameLimit);
			if (--count <= 0)
			{
				break;
			}
		}
	}
	
	public final void draw(javax.microedition.lcdui.Graphics g)
	{
		this.sprite.setAnimation(this.animId, 0, false);
		for (int p = 0; p < this.particles.length; p++)
		{
			if (this.particles[p][2] != 0)
			{
				this.sprite.setFrame(this.particles[p][3]);
				this.sprite.setPosition(this.particles[p][0] + this.originX, this.particles[p][1] + this.originY);
				this.sprite.draw(g);
				// Frames advance per draw, not per tick. With frameLimit 4, frames 0 to 4 are each
				// shown once, then the frame becomes 5 and the particle respawns.
				particles[p][3]++;
				if (this.particles[p][3] > frameLimit)
				{
					int[] pos = { 0, 0 };
					switch (this.mode)
					{
					case 0:
						GameEngine.randomPoint(this.minSpeed, this.maxSpeed, this.minAngle, this.maxAngle, pos);
						break;
					case 1:
						GameEngine.randomPointInBox(this.boxWidth, this.boxHeight, pos);
						break;
					}
					// Respawn keeps the remaining life, and any other mode leaves pos at 0,0,
					// which puts the particle on the origin.
					this.particles[p][0] = pos[0];
					this.particles[p][1] = pos[1];
					this.particles[p][3] = 0;
				}
			}
		}
	}
	
	public final void tick()
	{
		int numActive = 0;
		for (int p = 0; p < this.particles.length; p++)
		{
			if (this.particles[p][2] != 0)
			{
				numActive++;
				// Life is consumed only for expiring systems, so other particles never die and
				// active is never cleared for them.
				if (this.expires)
				{
					this.particles[p][4]--;
					// Life 2 becomes 1, 0 and then -1, so the particle dies on the third tick. It
					// was already counted on that tick, so active clears one tick later.
					if (this.particles[p][4] < 0)
					{
						this.particles[p][2] = 0;
					}
				}
			}
		}
		if (numActive == 0 && this.expires)
		{
			this.active = false;
		}
	}
	
	/**
	 * Rows are nulled but the array is kept, so draw and tick must not run until an init rebuilds
	 * it.
	 */
	public final void clearParticles()
	{
		if (this.particles != null)
		{
			for (int p = 0; p < this.particles.length; p++)
			{
				if (this.particles[p] != null)
				{
					this.particles[p] = null;
				}
			}
		}
	}
	
	/**
	 * Offsets are relative, so this moves every particle at once.
	 */
	public final void setOrigin(int ox, int oy)
	{
		this.originX = ox;
		this.originY = oy;
	}
}
