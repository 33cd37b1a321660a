/*
 * Moves one sprite-drawn object: update advances the sprite and, in state 0 only, applies gravity
 * to the vertical speed, capped at maxSpeed in gravity's direction, then moves the position; paint
 * draws animation frame at posX, posY.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile
{
	public int posX;              
	public int posY;              
	public int gravity;           
	public int velocityX;         
	public int velocityY;         
	private int maxSpeed = 20;    
	public int frame;             

	public int age;           
	public int state;             
	public Sprite sprite;         
	boolean active;               

	public Projectile(Sprite projectileSprite)
	{
		sprite = projectileSprite;
		state = 0;
	}

	public void paint(Graphics g)
	{
		sprite.setAnimation(frame, 0, false);
		sprite.setPosition(posX, posY);
		sprite.paint(g);
	}

	public void update(int dt)
	{
		sprite.update(dt);
		switch (state)
		{
			case 0:                        
				int vy = velocityY;
				velocityY += gravity;
				if (gravity > 0 && velocityY > maxSpeed)
				{
					velocityY = maxSpeed;
				}
				if (gravity < 0 && velocityY < -maxSpeed)
				{
					velocityY = -maxSpeed;
				}
				posX += velocityX;
				// Moves by the speed from before gravity was added: velocityY 5 with gravity 2
				// moves posY by 5 and leaves velocityY at 7.
				posY += vy;
				break;
		}
	}

	public void reset()
	{
	}
}
