/*
 * Chooses where piece 0 should aim by simulating short pushes of pieces through Navigator searches
 * and ranking the outcomes by summed distances. canWinImmediately runs first: on success it leaves
 * a ready shot in piece 0's physics and sets pendingShot, and the next chooseMove call copies that
 * shot into the aim without searching. Otherwise chooseMove tries a double-hit search, then a
 * cushion-placement search on early ticks, then a cost-ranked fallback, and ends with
 * aimBehindPiece when nothing qualifies. Every method shares the static scratch segments and
 * points, so calls must not interleave. Each simulated push is undone by restoring the mover's
 * saved physics.
 */
package com.jaldania.jaldania;

public final class MoveSearch {

    /**
     * Serves both as the slot that saves a mover's physics before a simulation and as a scratch
     * segment inside tryPlacement. A caller must therefore restore its own saved physics before
     * calling tryPlacement, as the stage-two search does.
     */
    private static Segment savedPhysics = new Segment();
    /**
     * Holds the vector from an entity to a piece, which is then turned into the point behind that
     * piece. tryPlacement never writes it, so chooseMove can still read scratchVec.end across
     * tryPlacement calls.
     */
    private static Segment scratchVec = new Segment();
    /**
     * Best aim point recorded by stage two or stage three. It is read only after that stage
     * reports a find.
     */
    private static Point bestTarget = new Point(0, 0, true);
    /**
     * Receives tryPlacement results. In stage two the local aimPoint is this same object, so the
     * cost step at the end of that stage reads whatever the search last wrote here.
     */
    private static Point scratchTarget = new Point(0, 0, true);
    /**
     * Set true only by canWinImmediately. Both public methods clear it on entry, so a shot
     * survives only until the next chooseMove call.
     */
    private static boolean pendingShot;

    /**
     * Aims 3072 units behind one piece, on the line from the entity nearest to it. Mode
     * 0 uses selectedIndex. Mode 1 uses 8 when selected, otherwise the inactive piece of the own
     * seven that is closest to any entity, or 0 if there is none. Any other mode uses 0.
     */
    private static void aimBehindPiece(BallSprite[] pieces, Segment aim, MovingObject[] entities) {
        int targetPiece;
        switch (BoardState.mode) {
            case 0: {
                targetPiece = BoardState.selectedIndex;
                break;
            }
            case 1: {
                if (BoardState.selectedIndex == 8) {
                    targetPiece = 8;
                } else {
                    // Only inactive pieces are candidates. The winner has the smallest distance to
                    // any of the first pocketCount entities, and strict < keeps the first piece
                    // and entity that reach a tied minimum.
                    int bestDist = Integer.MAX_VALUE;
                    targetPiece = -1;
                    // seven pieces of the own side, starting after index 0 or 8
                    int candidate = BoardState.playerHasHighBalls ? 0 + 1 : 8 + 1;
                    int end = candidate + 7;
                    while (candidate < end) {
                        if (!pieces[candidate].active) {
                            for (int di = 0; di < Table.pocketCount; di++) {
                                entities[di].physics.start.segmentTo(pieces[candidate].physics.start, Navigator.tmpVec);
                                if (Navigator.tmpVec.length < bestDist) {
                                    bestDist = Navigator.tmpVec.length;
                                    targetPiece = candidate;
                                }
                            }
                        }
                        candidate++;
                    }
                    // This break leaves the switch, so piece 0 is used only when no inactive own
                    // piece exists.
                    if (targetPiece != -1) break;
                    targetPiece = 0;
                }
                break;
            }
            default: targetPiece = 0; break;
        }
        MovingObject piece = pieces[targetPiece];
        int best = Integer.MAX_VALUE;
        int dir = 0;
        // Counting down with strict < sends a tie to the higher index. Example: if entities 2 and
        // 1 are both 900 away, dir stays 2.
        int i = Table.pocketCount;
        while (--i >= 0) {
            entities[i].physics.start.segmentTo(piece.physics.start, scratchVec);
            if (scratchVec.length < best) {
                best = scratchVec.length;
                dir = i;
            }
        }
        // Recomputed because the loop left scratchVec holding the vector from entity 0, which need
        // not be the nearest.
        entities[dir].physics.start.segmentTo(piece.physics.start, scratchVec);
        scratchVec.normalize();
        scratchVec.negate();
        scratchVec.scale(3072, true);
        // The delta is measured from aim.start, so the aim ends at scratchVec.end wherever it
        // starts. Example: start (100,200) and end (3172,200) give delta (3072,0).
        aim.setDelta(scratchVec.end.x - aim.start.x, scratchVec.end.y - aim.start.y);
    }

    /**
     * Picks a shot for piece 0 and writes it into aim as a delta from aim.start, trying in
     * order: a pending shot from canWinImmediately, a panned shot in mode 1, a double-hit shot, a
     * placement search on ticks up to 2, then a cost-ranked fallback. Every simulated shot saves
     * the mover's physics into savedPhysics, sets speed 5 and moving, runs the search, and then
     * restores the physics.
     */
    public static void chooseMove(BallSprite[] pieces, Segment aim, int tick, MovingObject[] entities) {
        // Set only by canWinImmediately when it found a shot. This call applies it by copying
        // piece 0's physics into the aim, clearing piece 0's delta, and returning without
        // searching.
        if (pendingShot) {
            pendingShot = false;
            aim.set(pieces[0].physics);
            pieces[0].physics.setDelta(0, 0);
            return;
        }
        pendingShot = false;
        // Mode 1 skips every search while the board is not finished.
        if (BoardState.mode == 1 && !BoardState.finished) {
            aimBehindPiece(pieces, aim, entities);
            offsetAim(aim, tick);
            return;
        }
        // Stage one. bestDir, bestPiece and bestDist track the cheapest double-hit candidate, and
        // -1 means none was found.
        int bestDir = -1;
        int bestPiece = -1;
        int bestDist = Integer.MAX_VALUE;
        int pi = BoardState.pieceCount;
        // Pieces are scanned from pieceCount-1 down to 1. Piece 0 is the mover and is never a
        // target, and active or blocked pieces are skipped.
        while (--pi >= 1) {
            if (pieces[pi].active) continue;
            if (BoardState.isBlocked(pi)) continue;
            BallSprite mine = pieces[0];
            BallSprite target = pieces[pi];
            int bestHitDir = -1;
            int bestHitDist = Integer.MAX_VALUE;
            int targetDist = MathUtil.distance(mine.physics.start, target.physics.start);
            int di = Table.pocketCount;
            while (--di >= 0) {
                // point 3072 units behind the target on the line from this entity
                entities[di].physics.start.segmentTo(target.physics.start, scratchVec);
                scratchVec.normalize();
                scratchVec.negate();
                scratchVec.scale(3072, true);
                // A direction is kept only when the point behind is strictly nearer piece 0 than
                // the target is. Example: with the target 5000 away, a point 4000 away is kept and
                // one 6000 away is skipped.
                if (MathUtil.distance(mine.physics.start, scratchVec.end) >= targetDist) continue;
                // savedPhysics holds the target's physics only until it is restored below. It is then
                // reused for piece 0, so these two saves must not overlap.
                savedPhysics.set(target.physics);
                // The target gets the vector from the entity to itself, normalized and scaled to
                // 5, so the simulation pushes it away from that entity.
                entities[di].physics.start.segmentTo(target.physics.start, target.physics);
                target.physics.normalize();
                target.physics.scale(5, false);
                target.moving = true;
                MovingObject hit = Navigator.findBestTarget(target, 100, entities);
                target.physics.set(savedPhysics);
                target.moving = false;
                // Objects of kind 6 or 4 that the simulation reached are stopped in place: their
                // delta is zeroed and moving is cleared. Every search below does the same.
                switch (hit == null ? -1 : hit.kind) {
                    case 6:
                    case 4: {
                        hit.physics.setDelta(0, 0);
                        hit.moving = false;
                        break;
                    }
                }
                // Only a target that runs into a kind-8 object makes this direction worth
                // pursuing.
                if (hit == null || hit.kind != 8) continue;
                savedPhysics.set(mine.physics);
                // Piece 0 gets the vector from the point behind the target to its own start, at
                // speed 5.
                scratchVec.end.segmentTo(mine.physics.start, mine.physics);
                mine.physics.normalize();
                mine.physics.scale(5, false);
                mine.moving = true;
                MovingObject myHit = Navigator.findBestTarget(mine, 100, entities);
                // Only a first contact of kind 6 or 4 reaches the scoring, so a target of any
                // other kind never qualifies. Any other object of those kinds is halted and the
                // direction dropped.
                switch (myHit == null ? -1 : myHit.kind) {
                    case 6:
                    case 4: {
                        myHit.physics.setDelta(0, 0);
                        myHit.moving = false;
                        // Each break in this case leaves only the switch, so piece 0 is still
                        // restored after it on every path.
                        if (target != myHit) break;
                        // The second leg continues from the physics the first simulation left
                        // behind, rescaled to speed 5.
                        mine.physics.normalize();
                        mine.physics.scale(5, false);
                        mine.moving = true;
                        MovingObject myHit2 = Navigator.findBestTarget(mine, 100, entities);
                        if (myHit2 != null) {
                            // If the follow-through reaches a kind-8 object, this direction is
                            // dropped.
                            if (myHit2.kind == 8) break;
                            switch (myHit2.kind) {
                                case 6:
                                case 4: {
                                    myHit2.physics.setDelta(0, 0);
                                    myHit2.moving = false;
                                    break;
                                }
                            }
                        }
                        // Among surviving directions, the entity nearest the target wins. Ties
                        // keep the entity met first, which has the higher index.
                        int hDist = MathUtil.distance(target.physics.start, entities[di].physics.start);
                        if (hDist >= bestHitDist) break;
                        bestHitDist = hDist;
                        bestHitDir = di;
                        break;
                    }
                }
                mine.physics.set(savedPhysics);
                mine.moving = false;
            }
            if (bestHitDir == -1) continue;
            // Cost is the distance from piece 0 to the target plus the distance from the chosen
            // entity to the target. The first term is tested alone to skip the second distance
            // early. Example: 4000 + 2500 = 6500 replaces a best of 7000.
            int totalDist = MathUtil.distance(pieces[0].physics.start, pieces[pi].physics.start);
            if (totalDist >= bestDist) continue;
            totalDist += MathUtil.distance(entities[bestHitDir].physics.start, pieces[pi].physics.start);
            if (totalDist >= bestDist) continue;
            bestDist = totalDist;
            bestPiece = pi;
            bestDir = bestHitDir;
        }
        if (bestDir != -1) {
            entities[bestDir].physics.start.segmentTo(pieces[bestPiece].physics.start, Navigator.tmpVec);
            Navigator.tmpVec.normalize();
            Navigator.tmpVec.negate();
            Navigator.tmpVec.scale(3072, true);
            aim.setDelta(Navigator.tmpVec.end.x - aim.start.x, Navigator.tmpVec.end.y - aim.start.y);
            offsetAim(aim, tick);
            return;
        }
        // Stage two runs only when stage one found nothing and tick is at most 2.
        if (tick <= 2) {
            bestDir = -1;
            bestDist = Integer.MAX_VALUE;
            pi = BoardState.pieceCount;
            while (--pi >= 1) {
                if (pieces[pi].active) continue;
                if (BoardState.isBlocked(pi)) continue;
                Point aimPoint = scratchTarget;
                BallSprite target = pieces[pi];
                int foundDir;
                // Leaving the labeled block with break search means a direction was found and
                // foundDir is set. Falling out of the block sets it to -1.
                search: {
                    // On level 4 the block falls through to foundDir -1, so this stage finds
                    // nothing.
                    if (BallGame.level != 4) {
                        int di = Table.pocketCount;
                        while (--di >= 0) {
                            int ci = 0;
                            boolean found = false;
                            boolean hitDone = false;
                            savedPhysics.set(target.physics);
                            entities[di].physics.start.segmentTo(target.physics.start, target.physics);
                            target.physics.normalize();
                            target.physics.scale(5, false);
                            target.moving = true;
                            MovingObject hit = Navigator.findBestTarget(target, 100, entities);
                            if (hit != null) {
                                switch (hit.kind) {
                                    case 6:
                                    case 4: {
                                        hit.physics.setDelta(0, 0);
                                        hit.moving = false;
                                        break;
                                    }
                                }
                                // When the pushed piece reaches this entity directly, the entity
                                // position becomes the aim point and no cushion is needed for that
                                // leg.
                                if (entities[di] == hit) {
                                    hitDone = true;
                                    found = true;
                                    aimPoint.x = entities[di].physics.start.x;
                                    aimPoint.y = entities[di].physics.start.y;
                                }
                            }
                            // The piece must be restored before tryPlacement runs, because
                            // tryPlacement overwrites savedPhysics.
                            target.physics.set(savedPhysics);
                            target.moving = false;
                            // On the first pass, if the piece hit the entity directly, the entity
                            // position is used as the aim. After that pass hitDone is cleared, and
                            // the following passes walk Table.bankCushions through Table.nextBank
                            // until it returns -1.
                            do {
                                if (!hitDone) {
                                    // The loop condition advances ci before it tests found. After
                                    // a find, ci already names the next cushion, so a later pass
                                    // resumes there. ci becomes -1 once the cushions run out.
                                    do {
                                        found = tryPlacement(pieces, pi, entities[di].physics.start, entities[di], Table.bankCushions[ci], aimPoint, entities);
                                    } while ((ci = Table.nextBank(ci)) != -1 && !found);
                                }
                                if (found) {
                                    // The point behind is now measured from aimPoint, which is
                                    // either the entity or the cushion point.
                                    aimPoint.segmentTo(target.physics.start, scratchVec);
                                    scratchVec.normalize();
                                    scratchVec.negate();
                                    scratchVec.scale(3072, true);
                                    // Piece 0 must be strictly farther from the target than from
                                    // the point behind it.
                                    if (MathUtil.distance(pieces[0].physics.start, target.physics.start) > MathUtil.distance(pieces[0].physics.start, scratchVec.end)) {
                                        savedPhysics.set(pieces[0].physics);
                                        scratchVec.end.segmentTo(pieces[0].physics.start, pieces[0].physics);
                                        pieces[0].physics.normalize();
                                        pieces[0].physics.scale(5, false);
                                        pieces[0].moving = true;
                                        MovingObject hit2 = Navigator.findBestTarget(pieces[0], 100, entities);
                                        switch (hit2 == null ? -1 : hit2.kind) {
                                            case 6:
                                            case 4: {
                                                hit2.physics.setDelta(0, 0);
                                                hit2.moving = false;
                                                break;
                                            }
                                        }
                                        pieces[0].physics.set(savedPhysics);
                                        pieces[0].moving = false;
                                        // The first thing piece 0 meets must be the target itself.
                                        if (target == hit2) {
                                            aimPoint.set(scratchVec.end);
                                            foundDir = di;
                                            break search;
                                        }
                                    }
                                    int bi = 0;
                                    do {
                                        // Otherwise piece 0 tries to bank off each cushion from
                                        // the point behind into the target. A bank is accepted
                                        // only if the bank point is nearer the point behind than
                                        // the target. tryPlacement writes aimPoint once its
                                        // geometry passes, even if it then returns false.
                                        if (tryPlacement(pieces, 0, scratchVec.end, target, Table.bankCushions[bi], aimPoint, entities)
                                                && MathUtil.distance(aimPoint, scratchVec.end) < MathUtil.distance(aimPoint, target.physics.start)) {
                                            foundDir = di;
                                            break search;
                                        }
                                    } while ((bi = Table.nextBank(bi)) != -1);
                                }
                                if (hitDone) {
                                    hitDone = false;
                                    found = false;
                                }
                            } while (ci != -1);
                        }
                    }
                    foundDir = -1;
                }
                if (foundDir == -1) continue;
                // Cost is the distance from piece 0 to the aim point plus the distance from the
                // piece to the aim point. A cheaper candidate copies the point into bestTarget.
                int totalDist = MathUtil.distance(pieces[0].physics.start, scratchTarget);
                if (totalDist >= bestDist) continue;
                totalDist += MathUtil.distance(pieces[pi].physics.start, scratchTarget);
                if (totalDist >= bestDist) continue;
                bestDist = totalDist;
                bestDir = foundDir;
                bestTarget.x = scratchTarget.x;
                bestTarget.y = scratchTarget.y;
            }
            if (bestDir != -1) {
                aim.setDelta(bestTarget.x - aim.start.x, bestTarget.y - aim.start.y);
                offsetAim(aim, tick);
                return;
            }
        }
        {
            // Stage three. found turns 1 once a shot through a point behind a piece succeeds.
            // anyMove records that any aim was stored.
            int bestCost = Integer.MAX_VALUE;
            int found = 0;
            boolean anyMove = false;
            BallSprite origin = pieces[0];
            for (pi = 1; pi < BoardState.pieceCount; pi++) {
                if (pieces[pi].active) continue;
                if (BoardState.isBlocked(pi)) continue;
                int di = Table.pocketCount;
                while (--di >= 0) {
                    boolean simpleAttack = true;
                    entities[di].physics.start.segmentTo(pieces[pi].physics.start, scratchVec);
                    scratchVec.normalize();
                    scratchVec.negate();
                    scratchVec.scale(3072, true);
                    // The same nearer-point rule as stage one, here before simulating piece 0 from
                    // that point.
                    if (MathUtil.distance(origin.physics.start, pieces[pi].physics.start) > MathUtil.distance(origin.physics.start, scratchVec.end)) {
                        savedPhysics.set(origin.physics);
                        scratchVec.end.segmentTo(origin.physics.start, origin.physics);
                        origin.physics.normalize();
                        origin.physics.scale(5, false);
                        origin.moving = true;
                        // This uses findTarget with false rather than findBestTarget, and the
                        // object it returns is not halted here.
                        MovingObject hit = Navigator.findTarget(origin, 100, false, entities);
                        origin.physics.set(savedPhysics);
                        origin.moving = false;
                        if (pieces[pi] == hit) {
                            simpleAttack = false;
                            // The first success of this kind resets bestCost, which discards costs
                            // from direct or bank fallbacks of earlier pieces. Example: a direct
                            // cost of 2000 for piece 1 loses to a cost of 9000 for piece 2.
                            if (found == 0) {
                                bestCost = Integer.MAX_VALUE;
                            }
                            int simpleCost = MathUtil.distance(origin.physics.start, pieces[pi].physics.start) + MathUtil.distance(pieces[pi].physics.start, entities[di].physics.start);
                            if (simpleCost < bestCost) {
                                bestTarget.x = scratchVec.end.x;
                                bestTarget.y = scratchVec.end.y;
                                bestCost = simpleCost;
                                found = 1;
                                anyMove = true;
                            }
                        }
                    }
                    // A bank shot is tried only when the straight shot from the point behind did
                    // not hit this piece.
                    if (!simpleAttack) continue;
                    int ci = 0;
                    do {
                        // On level 4 tryPlacement is skipped. The bank point must lie farther from
                        // the piece than from the point behind.
                        if (BallGame.level != 4 && tryPlacement(pieces, 0, scratchVec.end, pieces[pi], Table.bankCushions[ci], scratchTarget, entities)
                                && MathUtil.distance(scratchTarget, pieces[pi].physics.start) > MathUtil.distance(scratchTarget, scratchVec.end)) {
                            // The cost adds three legs: piece 0 to the bank point, the bank point
                            // to the piece, and the piece to the entity.
                            int newCost = MathUtil.distance(origin.physics.start, scratchTarget) + MathUtil.distance(scratchTarget, pieces[pi].physics.start)
                                    + MathUtil.distance(pieces[pi].physics.start, entities[di].physics.start);
                            if (found == 0) {
                                bestCost = Integer.MAX_VALUE;
                            }
                            if (newCost < bestCost) {
                                bestTarget.set(scratchTarget);
                                bestCost = newCost;
                                found = 1;
                                anyMove = true;
                            }
                        }
                    } while ((ci = Table.nextBank(ci)) != -1);
                }
                // found persists across pieces, so once it is set, the direct fallbacks are
                // skipped for this piece and every later one.
                if (found != 0) continue;
                savedPhysics.set(origin.physics);
                // Piece 0 gets the vector from this piece toward its own start.
                pieces[pi].physics.start.segmentTo(origin.physics.start, origin.physics);
                origin.physics.normalize();
                origin.physics.scale(5, false);
                origin.moving = true;
                MovingObject direct = Navigator.findTarget(origin, 100, false, entities);
                origin.physics.set(savedPhysics);
                origin.moving = false;
                if (pieces[pi] == direct) {
                    // A direct hit costs only the straight distance, and the aim point is the
                    // piece position itself.
                    int simpleDist = MathUtil.distance(origin.physics.start, pieces[pi].physics.start);
                    if (simpleDist >= bestCost) continue;
                    bestTarget.set(pieces[pi].physics.start);
                    bestCost = simpleDist;
                    anyMove = true;
                    continue;
                }
                int ci = 0;
                do {
                    int newCost;
                    // The && short-circuit assigns newCost only after tryPlacement succeeds. The
                    // cost is two legs: piece 0 to the bank point, and the bank point to the
                    // piece.
                    if (BallGame.level != 4 && tryPlacement(pieces, 0, pieces[pi].physics.start, pieces[pi], Table.bankCushions[ci], scratchTarget, entities)
                            && (newCost = MathUtil.distance(origin.physics.start, scratchTarget) + MathUtil.distance(scratchTarget, pieces[pi].physics.start)) < bestCost) {
                        bestTarget.set(scratchTarget);
                        bestCost = newCost;
                        anyMove = true;
                    }
                } while ((ci = Table.nextBank(ci)) != -1);
            }
            // With no usable shot at all, the aim is turned toward a piece instead.
            if (!anyMove) {
                aimBehindPiece(pieces, aim, entities);
                offsetAim(aim, tick);
                return;
            }
            aim.setDelta(bestTarget.x - aim.start.x, bestTarget.y - aim.start.y);
        }
        // Reached only after stage three stored an aim. Every return path except the pending shot
        // applies offsetAim.
        offsetAim(aim, tick);
    }

    /**
     * Adds the same amount to both dx and dy, which shifts the aim along the diagonal. The amount
     * is sine of tick*60 minus tick*30; for tick 2 that is sine(120) minus 60.
     */
    private static void offsetAim(Segment aim, int tick) {
        aim.addDelta((MathUtil.sine(tick * 30 << 1) - tick * 30) * 100 / 100, (MathUtil.sine(tick * 30 << 1) - tick * 30) * 100 / 100);
    }

    /**
     * Computes in result a point on the line of cushion where piece slot can strike so that it reaches
     * cushion and then target. Returns false when phase is 4, when either point lies behind cushion, when
     * the point falls outside the band, or when the simulated contacts differ. Overwrites
     * savedPhysics, and restores piece slot's physics before returning.
     */
    private static boolean tryPlacement(BallSprite[] pieces, int slot, Point neighbor, MovingObject target, TrailingObject cushion, Point result, MovingObject[] entities) {
        boolean valid = false;
        if (BallGame.level != 4) {
            // Here savedPhysics is a scratch vector from the neighbor to the cushion start.
            neighbor.segmentTo(cushion.physics.start, savedPhysics);
            // Both the neighbor and piece slot must lie on the positive side of cushion.trailBody. Each
            // clearance is that projection minus 1536.
            if (savedPhysics.dot(cushion.trailBody) > 0) {
                // Example: a projection of 4000 gives a clearance of 2464.
                int neighborClearance = savedPhysics.dot(cushion.trailBody) - 1536;
                pieces[slot].physics.start.segmentTo(cushion.physics.start, savedPhysics);
                if (savedPhysics.dot(cushion.trailBody) > 0) {
                    int pieceClearance = savedPhysics.dot(cushion.trailBody) - 1536;
                    Navigator.altPos.set(cushion.physics);
                    // The offset is each trailBody component times 1536, shifted right by 8.
                    // Example: dx 256 gives 1536, and dx -128 gives -768.
                    Navigator.altPos.translate(cushion.trailBody.dx * 1536 >> 8, cushion.trailBody.dy * 1536 >> 8, true);
                    Navigator.cachedPos.set(Navigator.altPos);
                    Navigator.cachedPos.normalize();
                    // distA projects the vector from piece slot to the cushion start onto the unit
                    // direction of altPos.
                    int distA = Navigator.cachedPos.dot(savedPhysics);
                    neighbor.segmentTo(pieces[slot].physics.start, savedPhysics);
                    // split point weighted by the two clearances
                    int centerDist = distA + Navigator.cachedPos.dot(savedPhysics) * pieceClearance / (pieceClearance + neighborClearance);
                    // Example: with altPos length 10000, a centerDist of 11000 is accepted and one
                    // of 11536 is rejected.
                    if (centerDist > -1536 && centerDist < Navigator.altPos.length + 1536) {
                        Navigator.cachedPos.scale(centerDist, true);
                        result.x = Navigator.cachedPos.end.x;
                        result.y = Navigator.cachedPos.end.y;
                        valid = true;
                    }
                }
            }
        }
        if (!valid) {
            return false;
        }
        // From here savedPhysics changes role and saves piece slot's physics for the simulation.
        savedPhysics.set(pieces[slot].physics);
        // The piece is sent from the computed point toward its own start at speed 5.
        result.segmentTo(pieces[slot].physics.start, pieces[slot].physics);
        pieces[slot].physics.normalize();
        pieces[slot].physics.scale(5, false);
        pieces[slot].moving = true;
        MovingObject hit = Navigator.findBestTarget(pieces[slot], 100, entities);
        switch (hit == null ? -1 : hit.kind) {
            case 6:
            case 4: {
                hit.physics.setDelta(0, 0);
                hit.moving = false;
            }
        }
        // The first contact must be cushion itself. The second leg then continues from the same
        // physics to check that it reaches target.
        if (cushion != hit) {
            pieces[slot].physics.set(savedPhysics);
            pieces[slot].moving = false;
            return false;
        }
        pieces[slot].physics.normalize();
        pieces[slot].physics.scale(5, false);
        pieces[slot].moving = true;
        MovingObject hit2 = Navigator.findBestTarget(pieces[slot], 100, entities);
        switch (hit2 == null ? -1 : hit2.kind) {
            case 6:
            case 4: {
                hit2.physics.setDelta(0, 0);
                hit2.moving = false;
            }
        }
        // The piece is restored before the result is checked, so both return paths leave it
        // unchanged.
        pieces[slot].physics.set(savedPhysics);
        pieces[slot].moving = false;
        if (target == hit2) {
            return true;
        }
        return false;
    }

    /**
     * Looks for a piece that, pushed away from some entity, reaches a kind-8 object, and that
     * piece 0 placed 3072 behind it then strikes first. On success piece 0 is left aimed from that
     * piece toward the point behind it, pendingShot is set, and piece 0 stays inactive. Otherwise
     * piece 0 is marked active again.
     */
    public static boolean canWinImmediately(BallSprite[] pieces, MovingObject[] entities) {
        pendingShot = false;
        for (int i = 1; i < BoardState.pieceCount; i++) {
            if (pieces[i].active) continue;
            if (BoardState.isBlocked(i)) continue;
            for (int dir = 0; dir < Table.pocketCount; dir++) {
                // Unlike chooseMove, the piece is restored before the switch examines the hit.
                savedPhysics.set(pieces[i].physics);
                entities[dir].physics.start.segmentTo(pieces[i].physics.start, pieces[i].physics);
                pieces[i].physics.normalize();
                pieces[i].physics.scale(5, false);
                pieces[i].moving = true;
                MovingObject hit = Navigator.findBestTarget(pieces[i], 100, entities);
                pieces[i].physics.set(savedPhysics);
                pieces[i].moving = false;
                // A kind 6 or 4 contact is only halted, and the search moves on.
                switch (hit == null ? -1 : hit.kind) {
                    case 6:
                    case 4: {
                        hit.physics.setDelta(0, 0);
                        hit.moving = false;
                        break;
                    }
                    case 8: {
                        // savedPhysics is rebuilt as the vector to the point behind piece i, and
                        // its start is then moved to that point.
                        entities[dir].physics.start.segmentTo(pieces[i].physics.start, savedPhysics);
                        savedPhysics.normalize();
                        savedPhysics.negate();
                        savedPhysics.scale(3072, true);
                        savedPhysics.moveStart(savedPhysics.end);
                        // Piece 0 is marked inactive, given that segment and probed once with
                        // findTarget.
                        pieces[0].active = false;
                        pieces[0].physics.set(savedPhysics);
                        pieces[0].moving = true;
                        MovingObject hit2 = Navigator.findTarget(pieces[0], 1, false, entities);
                        // After the probe, piece 0 is placed at the point behind and stopped.
                        pieces[0].physics.moveStart(savedPhysics.end);
                        pieces[0].physics.setDelta(0, 0);
                        pieces[0].moving = false;
                        switch (hit2 == null ? -1 : hit2.kind) {
                            case 6:
                            case 4: {
                                hit2.physics.setDelta(0, 0);
                                hit2.moving = false;
                                break;
                            }
                        }
                        // This break leaves only the switch, so the next entity is tried and piece
                        // 0 keeps the position it was just given.
                        if (pieces[i] != hit2) break;
                        // Piece 0 now holds the vector from piece i to the point behind, which the
                        // next chooseMove copies into the aim.
                        pieces[i].physics.start.segmentTo(savedPhysics.end, pieces[0].physics);
                        pendingShot = true;
                        return true;
                    }
                }
            }
        }
        // Reached only after every piece and entity pair failed.
        pieces[0].active = true;
        return false;
    }
}
