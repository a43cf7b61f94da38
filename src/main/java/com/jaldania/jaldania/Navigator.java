package com.jaldania.jaldania;

public final class Navigator
{
	// Returns the scaled cost for the ball to reach the given entity along its current path,
	// or Integer.MAX_VALUE if the path misses it.
	//
	public static int distanceCost(BallSprite ball, MovingObject ent)
	{
		int dx = ball.physics.dx;
		int dy = ball.physics.dy;
		if (dx < 0)
			dx = -dx;
		if (dy < 0)
			dy = -dy;
		// 3 << 9 is 1536, the same unit isNear doubles and intersectCost and costToPoint subtract
		// as one ball width; the box grows by that width, the entity's maxSpeed and the ball's
		// step on each axis.
		int reach = (3 << 9) + ent.maxSpeed;
		//
		// Bounding box check against the entity before doing calculations.
		//
		if (ball.physics.start.x < ent.physics.start.x - reach - dx || ball.physics.start.x > ent.physics.start.x + reach + dx)
		{
			return Integer.MAX_VALUE;
		}
		if (ball.physics.start.y < ent.physics.start.y - reach - dy || ball.physics.start.y > ent.physics.start.y + reach + dy)
		{
			return Integer.MAX_VALUE;
		}
		//
		// Approximate and check for rough distance before doing calculations.
		//
		int roughDistance = MathUtil.distance(ball.physics.start, ent.physics.start) - (3 << 9) - ent.maxSpeed;
		if (roughDistance > ball.physics.length)
		{
			return Integer.MAX_VALUE;
		}
		// cachedPos is shared static scratch; set returning false means it cannot take the value,
		// so a new Segment is built from the ball's physics.
		if (!cachedPos.set(ball.physics))
		{
			cachedPos = new Segment(ball.physics);
		}
		cachedPos.normalize();
		//
		// Calculate the quadratic terms.  Avoid overflows by reducing magnitudes.
		//
		ent.physics.start.segmentTo(ball.physics.start, tmpVec);
		// Projection of the vector between ball and entity onto the ball's direction...
		int projection = cachedPos.dot(tmpVec);
		// ...which must be positive for the entity to lie ahead of the ball.
		if (projection <= 0)
		{
			return Integer.MAX_VALUE;
		}
		// 'B' = (tmpVec.length^2 / 256) - (projection^2 / 256);
		int B = (int)(((long)tmpVec.length * tmpVec.length) >> 8) - (int)(((long)projection * projection) >> 8);
		// 'C' = (reach^2) / 256;
		int C = (int)(((long)reach * reach) >> 8);
		// B is the squared perpendicular miss distance and C the squared reach; when B is at least
		// C the path passes wide of the entity.
		if (B >= C)
		{
			return Integer.MAX_VALUE;
		}
		B = C - B;
		if (B < 0)
		{
			return Integer.MAX_VALUE;
		}
		// B becomes the half chord of the reach circle, so projection - B is the distance along the path
		// to first contact.
		B = MathUtil.isqrt((long)B << 8);
		if (ball.physics.length < projection - B)
		{
			return Integer.MAX_VALUE;
		}
		else if (ball.physics.length == 0)
		{
			return 1;
		}
		// The cost is contact distance over step length in 8.8 fixed point: a contact 512 along a
		// step of 1024 returns 128, and 256 means a full step.
		return (int)(((long)(projection - B) << 8) / ball.physics.length);
	}

	public static int pathCost(BallSprite ball, BallSprite other)
	{
		// The ball's physics is saved in altPos before it is changed, and restored on both return
		// paths.
		if (!altPos.set(ball.physics))
		{
			altPos = new Segment(ball.physics);
		}
		if (other.moving)
		{
			// Subtracting the other piece's motion gives a relative velocity, so a moving piece is
			// tested as if it stood still.
			ball.physics.subtract(other.physics);
		}
		int cost = distanceCost(ball, other);
		if (cost != Integer.MAX_VALUE)
		{
			cost = Integer.MAX_VALUE;
			if (altPos.length != 0)
			{
				// When there is a hit, the cost is the relative step length over the saved length
				// in 8.8 fixed point, not the contact cost; a zero saved length gives
				// Integer.MAX_VALUE.
				cost = (int)(((long)ball.physics.length << 8) / altPos.length);
			}
			ball.physics.set(altPos);
			return cost;
		}
		else
		{
			ball.physics.set(altPos);
			return Integer.MAX_VALUE;
		}
	}

	public static boolean isNear(BallSprite a, BallSprite b)
	{
		int x = a.physics.start.x - b.physics.start.x;
		// Axis checks reject far pieces before the costlier distance call; 1536 * 2 is two ball
		// widths.
		if (x > 1536 * 2 || x < -1536 * 2)
		{
			return false;
		}
		x = a.physics.start.y - b.physics.start.y;
		if (x > 1536 * 2 || x < -1536 * 2)
		{
			return false;
		}
		if ((1536 * 2) - MathUtil.distance(a.physics.start, b.physics.start) > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 for none, a segment index, or an index shifted left by 8 for a corner near that
	 * segment; callers tell them apart by comparing with the array length and decode with (k >> 8)
	 * - 1.
	 */
	public static int findSegment(TrailingObject[] segments, BallSprite ball, int beginIndex,
		int endIndex, int mode, boolean showTrails)
	{
		int i = beginIndex;			// Index of current segment.
		int bestSegment = -1;		// Index of the best segment.
		//
		// Set when the ball's target lies beyond the previous segment.
		//
		boolean lastInSegment = false;
		//
		// The 'cachedDot' value stores the dot product of the previous candidate, so that the
		// preceding segment can be compared against it.
		//
		int cachedDot = 0;
		// endIndex is inclusive; segments and Table.cushions must hold at least endIndex +
		// 1 entries.
		while (i != endIndex + 1)
		{
			//
			// Skip segments excluded by the current mode.
			//
			switch (mode)
			{
			case 4:
				if (i == 3 || i == 7 || i == 11 || i == 15)
				{
					i++;
					continue;
				}
				break;
			case 5:
				if (i == 3 || i == 7 || i == 10 || i == 11 || i == 12 || i == 14 || i == 15 ||
					i == 16 || i == 19 || i == 23 || i == 27)
				{
					i++;
					continue;
				}
				break;
			case 6:
				if (i == 2 || i == 3 || i == 7 || i == 8 || i == 10 || i == 11 || i == 14 ||
					i == 15 || i == 19 || i == 20 || i == 22 || i == 23 || i == 26 || i == 27 ||
					i == 31 || i == 32 || i == 34 || i == 35 || i == 38 || i == 39 || i == 43 ||
					i == 44 || i == 46 || i == 47)
				{
					i++;
					continue;
				}
				break;
			case 7:
				// Mode 7 skips the first and last segment of the range, except indices 2, 3, 17
				// and 18.
				if ((i == beginIndex || i == endIndex) && i != 2 && i != 3 && i != 17 && i != 18)
				{
					i++;
					continue;
				}
				break;
			}
			//
			// If the ball is already pointing away, skip the segment and reset lastInSegment.
			//
			if (segments[i].trailBody.dot(ball.physics) >= 0)
			{
				i++;
				lastInSegment = false;
				continue;
			}
			ball.physics.end.segmentTo(segments[i].physics.start, tmpVec);
			int newDot = Table.cushions[i].physics.dot(segments[i].physics);
			int k = tmpVec.dot(segments[i].physics);
			if (k < 0)
			{
				if (i == beginIndex)
				{
					return -1;
				}
				// Within one ball width of the segment point, with no candidate just before, the
				// corner code for i is returned.
				if (tmpVec.length < (3 << 9) && bestSegment != i - 1)
				{
					return i << 8;
				}
				if (bestSegment == i - 1)
				{
					//
					// The ball is near both segments in a corner, so choose between them.
					//
					ball.physics.start.segmentTo(segments[i - 1].physics.start, altPos);
					// The previous segment is kept when the ball is no further along it than the
					// cached dot of that candidate.
					if (altPos.dot(segments[i - 1].physics) <= cachedDot)
					{
						return i - 1;
					}
					ball.physics.start.segmentTo(segments[i].physics.start, altPos);
					if (altPos.dot(segments[i].physics) >= 0)
					{
						return i;
					}
					return i << 8;
				}
				lastInSegment = false;
			}
			else if (k > newDot)
			{
				lastInSegment = true;
			}
			else
			{
				k = Table.cushions[i].trailBody.dot(tmpVec);
				// The target must lie inside a band from -BallGame.powerLimit up to one ball width
				// of the segment's trail body.
				if (k < 1536 && k > -BallGame.powerLimit)
				{
					if ((bestSegment == i - 1 && bestSegment != -1) || lastInSegment)
					{
						ball.physics.start.segmentTo(segments[i - 1].physics.start, altPos);
						if (altPos.dot(segments[i - 1].physics) <= cachedDot)
						{
							return i - 1;
						}
						ball.physics.start.segmentTo(segments[i].physics.start, altPos);
						if (altPos.dot(segments[i].physics) >= 0)
						{
							return i;
						}
						return i << 8;
					}
					bestSegment = i;
					lastInSegment = false;
				}
			}
			// cachedDot always holds the previous examined segment's newDot, for the corner checks
			// on the next pass.
			cachedDot = newDot;
			i++;
		}
		return bestSegment;
	}

	//
	// Calculates the cost of the ball's path up to one ball width in front of a trail segment.
	//
	public static int costToSegment(BallSprite ball, TrailingObject segment)
	{
		// Set tmpVec to the vector from the segment point to the ball's position.
		ball.physics.start.segmentTo(segment.physics.start, tmpVec);
		int x1 = tmpVec.dot(segment.trailBody);
		ball.physics.end.segmentTo(segment.physics.start, tmpVec);
		int x2 = tmpVec.dot(segment.trailBody);
		int length = x1 - x2;
		int ratio = 0;			// Ratio of ball position / target.
		if (length != 0)
		{
			//
			// Choose a ratio of the ball position to the ball target by the point
			// closest to one ball width in front of the segment.
			//
			ratio = (int)((((long)(x1 - (3 << 9)) << 16) / length) >> 8);
		}
		//
		// Interpolate between the ball position and target by that ratio.
		//
		int px = (int)(((long)(256 - ratio) * ball.physics.start.x) >> 8) + (int)(((long)ratio * ball.physics.end.x) >> 8);
		int py = (int)(((long)(256 - ratio) * ball.physics.start.y) >> 8) + (int)(((long)ratio * ball.physics.end.y) >> 8);
		tmpPoint.x = px;
		tmpPoint.y = py;
		x1 = MathUtil.distance(ball.physics.start, tmpPoint);
		if (ball.physics.length == 0)
		{
			return x1;
		}
		// Distance to that point relative to the ball's travel length.
		return (int)((((long)x1 << 16) / ball.physics.length) >> 8);
	}

	//
	// Finds lowest cost to a point.
	//
	public static int costToPoint(BallSprite ball, Segment pointObj)
	{
		// pointObj is normalized in place, so the caller's segment is changed.
		pointObj.normalize();
		ball.physics.start.segmentTo(pointObj.start, tmpVec);
		int x1 = tmpVec.dot(pointObj);
		ball.physics.end.segmentTo(pointObj.start, tmpVec);
		int x2 = tmpVec.dot(pointObj);
		int length = x1 - x2;
		int ratio = 0;			// Ratio of ball position / target.
		if (length != 0)
		{
			//
			// Choose a ratio of the ball position to the ball target by the point
			// closest to one ball width in front of the point.
			//
			ratio = (int)((((long)(x1 - (3 << 9)) << 16) / length) >> 8);
		}
		//
		// Interpolate between the ball position and target by that ratio.
		//
		int px = (int)(((long)(256 - ratio) * ball.physics.start.x) >> 8) + (int)(((long)ratio * ball.physics.end.x) >> 8);
		int py = (int)(((long)(256 - ratio) * ball.physics.start.y) >> 8) + (int)(((long)ratio * ball.physics.end.y) >> 8);
		tmpPoint.x = px;
		tmpPoint.y = py;
		x1 = MathUtil.distance(ball.physics.start, tmpPoint);
		if (ball.physics.length == 0)
		{
			return x1;
		}
		return (int)((((long)x1 << 16) / ball.physics.length) >> 8);
	}

	//
	// Affect ball velocity due to collision.
	//
	public static void applySteer(BallSprite ball, MovingObject ent, int mode)
	{
		int k, x1, x2;
		switch (mode)
		{
		case 0:
			ball.physics.start.segmentTo(ent.physics.start, tmpVec);
			tmpVec.normalize();
			k = ball.physics.dot(tmpVec) - ent.physics.dot(tmpVec);
			// Shifting left by 9 and right by 8 doubles k, the full exchange of an elastic bounce.
			k = (int)(((long)k << 9) >> 8);
			k = (int)((((long)k << 16) / (3840 + ent.maxAccel)) >> 8);
			// This branch is taken only when maxAccel equals 3840, so both sides get the same
			// scale.
			if ((3840 - ent.maxAccel) == 0)
			{
				//
				// Ball and entity receive the same scaled vector.
				//
				x1 = (int)(((long)k * ent.maxAccel) >> 8);
				tmpVec.scale(x1, true);
				ball.physics.subtract(tmpVec);
				ent.physics.add(tmpVec);
			}
			else
			{
				//
				// Ball and entity receive separately scaled vectors.
				//
				if (!altPos.set(tmpVec))
				{
					altPos = new Segment(tmpVec);
				}
				x1 = (int)(((long)k * ent.maxAccel) >> 8);
				x2 = (int)(((long)k * 3840L) >> 8);
				tmpVec.scale(x1, true);
				altPos.scale(x2, true);
				ball.physics.subtract(tmpVec);
				ent.physics.add(altPos);
			}
			break;
		case 1:
			//
			// Reduce the ball's velocity by twice its component along the entity's normal.
			//
			if (!altPos.set(ent.physics))
			{
				altPos = new Segment(ent.physics);
			}
			// The copied direction is turned a quarter before normalize, so the entity's normal is
			// used for the reflection.
			altPos.rotate();
			altPos.normalize();
			k = ball.physics.dot(altPos);
			x1 = (int)(((long)k * altPos.dx) >> 8);
			x1 = (int)(((long)x1 << 9) >> 8);
			x2 = (int)(((long)k * altPos.dy) >> 8);
			x2 = (int)(((long)x2 << 9) >> 8);
			ball.physics.addDelta(-x1, -x2);
			break;
		case 5:
			ball.physics.start.segmentTo(ent.physics.end, tmpVec);
			tmpVec.normalize();
			k = ball.physics.dot(tmpVec);
			x1 = (int)(((long)k * tmpVec.dx) >> 8);
			x1 = (int)(((long)x1 << 9) >> 8);
			x2 = (int)(((long)k * tmpVec.dy) >> 8);
			x2 = (int)(((long)x2 << 9) >> 8);
			ball.physics.addDelta(-x1, -x2);
			break;
		}
	}

	//
	// Tracks a ball's movement for a number of steps to find target and deflection vectors.
	//
	public static MovingObject findTarget(BallSprite ball, int movesForward,
		boolean applySteerToObject, MovingObject[] edgePieces)
	{
		if (!ball.moving)
		{
			return null;
		}
		int hitKind = -1;					// Kind of target found in this step.
		BallSprite otherPiece = null;		// Other piece.
		MovingObject edgePiece = null;		// Edge piece.
		TrailingObject pathSegment = null;		// Trail segment.
		MovingObject item = null;		// Field entity.
		int step = 0;
		// Each loop is one step; the loop ends when a hit is found or after movesForward steps.
		while (hitKind == -1 && step < movesForward)
		{
			step++;				// Increment the step counter.
			int lowestCost = Integer.MAX_VALUE;
			//
			// First find the closest other piece.
			//
			int i = BoardState.pieceCount;
			while (--i >= 0)
			{
				// Only inactive pieces other than the ball itself are tested.
				if (!BallGame.balls[i].active && BallGame.balls[i] != ball)
				{
					int k = distanceCost(ball, BallGame.balls[i]);
					if (k < lowestCost)
					{
						lowestCost = k;
						otherPiece = BallGame.balls[i];
						hitKind = 0;
					}
				}
			}
			//
			// Check field entities of type 14.
			//
			i = BallGame.itemCount;
			while (--i >= 0)
			{
				if (!BallGame.items[i].active && BallGame.items[i].kind == 14)
				{
					int k = BallGame.items[i].collisionCost(ball);
					if (k < lowestCost)
					{
						lowestCost = k;
						item = BallGame.items[i];
						hitKind = 4;
					}
				}
			}
			//
			// Next find the shortest edge piece path.
			//
			i = Table.pocketCount;
			while (--i >= 0)
			{
				int k = distanceCost(ball, edgePieces[i]);
				if (k < lowestCost)
				{
					lowestCost = k;
					hitKind = 3;
					edgePiece = edgePieces[i];
				}
			}
			//
			// Then a gate/wall intersection.
			//
			int gate = 0;
			int candidateCost = Integer.MAX_VALUE;
			if (BallGame.level == 7)
			{
				candidateCost = intersectCost(ball, Table.gateCentres[0], Table.gateRadii[0]);
				if (candidateCost < lowestCost)
				{
					lowestCost = candidateCost;
					hitKind = 2;
				}
			}
			else
			{
				if (BallGame.level == 4)
				{
					// In phase 4 each gate circle is tested only when the target has reached its y
					// limit, and the second only when the first found nothing.
					if (ball.physics.end.y <= Table.gateCentres[0].y + (3 << 9))
					{
						candidateCost = intersectCost(ball, Table.gateCentres[0], Table.gateRadii[0]);
					}
					if (candidateCost == Integer.MAX_VALUE && ball.physics.end.y >= Table.gateCentres[1].y - (3 << 9))
					{
						candidateCost = intersectCost(ball, Table.gateCentres[1], Table.gateRadii[1]);
						gate = 1;
					}
				}
				if (candidateCost < lowestCost)
				{
					lowestCost = candidateCost;
					hitKind = 2;
				}
				else
				{
					//
					// Lastly, find the shortest trail path.
					//
					i = 0;
					while (i < Table.cushions.length)
					{
						int k = findSegment(Table.cushions, ball, i, i + 3, Table.cushionMode, true);
						if (k >= 0)
						{
							// Values above the array length are corner codes from findSegment.
							if (k > Table.cushions.length)
							{
								k = (k >> 8) - 1;
								ball.physics.start.segmentTo(Table.cushions[k].physics.end,
									altPos);
								candidateCost = costToPoint(ball, altPos);
								if (candidateCost < lowestCost)
								{
									hitKind = 5;
									lowestCost = candidateCost;
									pathSegment = Table.cushions[k];
								}
							}
							else
							{
								candidateCost = costToSegment(ball, Table.cushions[k]);
								if (candidateCost < lowestCost)
								{
									hitKind = 1;
									lowestCost = candidateCost;
									pathSegment = Table.cushions[k];
								}
							}
						}
						// Candidates are searched in groups of four, matching findSegment's
						// inclusive range i to i + 3.
						i += 4;
					}
				}
			}
			//
			// Now do the simulation.
			//
			if (applySteerToObject)
			{
				MovingObject hit = null;
				switch (hitKind)
				{
				case 0:
					ball.stepBy(lowestCost);
					applySteer(ball, otherPiece, 0);
					hit = otherPiece;
					break;
				case 1:
				case 5:
					ball.stepBy(lowestCost);
					applySteer(ball, pathSegment, hitKind);
					hit = pathSegment;
					break;
				case 2:
					ball.stepBy(lowestCost);
					// Table.gateHit is reused for the gate hit, so the returned object is
					// overwritten on the next call.
					Table.gateHit.reinit(Table.gateCentres[gate], ball.physics.start,
						Table.gateRadii[gate]);
					applySteer(ball, Table.gateHit, 1);
					hit = Table.gateHit;
					break;
				case 3:
					ball.stepBy(lowestCost);
					hit = edgePiece;
					break;
				case 4:
					ball.stepBy(lowestCost);
					// Keep the entity's position and stop it after the collision.
					tmpPoint.set(item.physics.start);
					applySteer(ball, item, 0);
					item.physics.start.set(tmpPoint);
					item.physics.setDelta(0, 0);
					item.moving = false;
					hit = item;
					break;
				}
				if (hit != null)
				{
					// Only the first piece gets spin applied on a hit.
					if (ball == BallGame.balls[0])
					{
						ball.applySpin(true);
					}
					return hit;
				}
			}
			else
			{
				switch (hitKind)
				{
				case 0:
					ball.stepBy(lowestCost);
					return otherPiece;
				case 1:
				case 5:
					ball.stepBy(lowestCost);
					return pathSegment;
				case 2:
					ball.stepBy(lowestCost);
					return Table.gateHit;
				case 3:
					ball.stepBy(lowestCost);
					return edgePiece;
				case 4:
					ball.stepBy(lowestCost);
					return item;
				}
			}
			//
			// Move to the next step.
			//
			ball.physics.moveStart(ball.physics.end);
		}
		return null;
	}

	//
	// Tracks a ball's movement for a number of steps to find target and deflection vectors.
	//
	public static MovingObject findBestTarget(BallSprite ball, int movesForward, MovingObject[] edgePieces)
	{
		MovingObject mEntity = findTarget(ball, movesForward, false, edgePieces);
		if (mEntity != null)
		{
			//
			// Make the ball much slower and try again.
			//
			ball.physics.translate(-ball.physics.dx, -ball.physics.dy, true);
			ball.physics.setDelta(ball.physics.dx / 10, ball.physics.dy / 10);
			return findTarget(ball, movesForward, true, edgePieces);
		}
		return null;
	}

	//
	// Returns the cost to an intersection point with a given circle.
	//
	public static int intersectCost(BallSprite ball, Point origin, int radius)
	{
		int ex = ball.physics.end.x - origin.x;
		int ey = ball.physics.end.y - origin.y;
		//
		// First check that the target is not inside the reduced circle.
		//
		radius -= (3 << 9);
		// Products are in int here, unlike the long math above, so coordinate offsets must stay
		// small enough that their squares fit.
		int xdiff = (ex * ex) >> 8;
		xdiff += ((ey * ey) >> 8) - ((radius * radius) >> 8);
		// A ball that does not move reaches no intercept.
		if (xdiff < 0 || ball.physics.length == 0)
		{
			return Integer.MAX_VALUE;
		}
		int sx = ball.physics.start.x - origin.x;
		int sy = ball.physics.start.y - origin.y;
		int dx = ex - sx;
		if (dx < 0)
		{
			dx = -dx;
		}
		int dy = ey - sy;
		if (dy < 0)
		{
			dy = -dy;
		}
		//
		// Swap coordinates if necessary to compute w/ numerical precision in mind.
		//
		boolean xysame = true;
		if (dx < dy)
		{
			int tmp = sx;
			sx = sy;
			sy = tmp;
			tmp = ex;
			ex = ey;
			ey = tmp;
			xysame = false;
		}
		//
		// Line rep. is slope * x + y-intercept.  The slope and offset are 256-fixed.
		//
		int slope = (ey - sy) << 8;
		// When start and end share x, slope stays the unscaled dy shifted by 8.
		if (ex != sx)
		{
			slope /= ex - sx;
		}
		int yint = sy - ((slope * sx) >> 8);
		//
		// Solve for x-axis intercept of the two points.
		//		(slope * x + yint) ^ 2 + x ^ 2 = (radius) ^ 2;
		//
		int quadterm1 = ((slope * slope) >> 8) + (1 << 8);
		int quadterm2 = (slope * yint) >> 8;
		int quadterm3 = ((yint * yint) >> 8) - ((radius * radius) >> 8);
		xdiff = ((quadterm2 * quadterm2) >> 8) - ((quadterm1 * quadterm3) >> 8);
		xdiff = MathUtil.isqrt((long)xdiff << 8);
		//
		// The root closer to the target is our intercept.
		//
		sx = ((-quadterm2 + xdiff) << 8) / quadterm1;
		sy = ((-quadterm2 - xdiff) << 8) / quadterm1;
		dx = sx - ex;
		if (dx < 0)
		{
			dx = -dx;
		}
		dy = sy - ex;
		if (dy < 0)
		{
			dy = -dy;
		}
		if (dx <= dy)
		{
			sy = (sx * slope) >> 8;
			sy += yint;
			if (xysame)
			{
				//
				// Coordinates were not exchanged.
				//
				tmpPoint.x = sx + origin.x;
				tmpPoint.y = sy + origin.y;
				sx = MathUtil.distance(ball.physics.start, tmpPoint);
				return (int)((long)sx << 8) / ball.physics.length;
			}
			else
			{
				//
				// Coordinates were exchanged, so restore.
				//
				tmpPoint.x = sy + origin.x;
				tmpPoint.y = sx + origin.y;
				sx = MathUtil.distance(ball.physics.start, tmpPoint);
				return (int)((long)sx << 8) / ball.physics.length;
			}
		}
		else
		{
			int py = (sy * slope) >> 8;
			py += yint;
			if (xysame)
			{
				//
				// Coordinates were not exchanged.
				//
				tmpPoint.x = sy + origin.x;
				tmpPoint.y = py + origin.y;
				sx = MathUtil.distance(ball.physics.start, tmpPoint);
				return (int)((long)sx << 8) / ball.physics.length;
			}
			else
			{
				//
				// Coordinates were exchanged, so restore.
				//
				tmpPoint.x = py + origin.x;
				tmpPoint.y = sy + origin.y;
				sx = MathUtil.distance(ball.physics.start, tmpPoint);
				return (int)((long)sx << 8) / ball.physics.length;
			}
		}
	}

	// Scratch pad for Segment objects.
	public static Segment cachedPos = new Segment();
	public static Segment tmpVec = new Segment();
	public static Segment altPos = new Segment();
	public static Point tmpPoint = new Point(0, 0, true);	// For line segment intersection calcs.

	/**
	 * Contact kind of BallGame's current ball step, coded as hitKind in findTarget; -1 for none.
	 */
	public static int hitType = -1;
}
