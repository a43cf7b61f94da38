package com.jaldania.jaldania;

public final class MoveSearch {

    private static Segment savedCamera = new Segment();
    private static Segment scratchCamera = new Segment();
    private static Point bestTarget = new Point(0, 0, true);
    private static Point scratchTarget = new Point(0, 0, true);
    private static boolean pendingReset;

    /**
     * Aims the camera 3072 units behind one piece, on the line from the entity nearest to it. Mode
     * 0 uses selectedIndex. Mode 1 uses 8 when selected, otherwise the inactive piece of the own
     * seven that is closest to any entity, or 0 if there is none. Any other mode uses 0.
     */
    private static void panCameraToTarget(BallSprite[] pieces, Segment camera, MovingObject[] entities) {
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
                    int bestDist = Integer.MAX_VALUE;
                    targetPiece = -1;
                    // seven pieces of the own side, starting after index 0 or 8
                    int dir = BoardState.leftSide ? 0 + 1 : 8 + 1;
                    int end = dir + 7;
                    while (dir < end) {
                        if (!pieces[dir].active) {
                            for (int di = 0; di < Table.pocketCount; di++) {
                                entities[di].physics.start.segmentTo(pieces[dir].physics.start, Navigator.tmpVec);
                                if (Navigator.tmpVec.length < bestDist) {
                                    bestDist = Navigator.tmpVec.length;
                                    targetPiece = dir;
                                }
                            }
                        }
                        dir++;
                    }
                    // The break leaves the switch with the piece found; otherwise the code falls
                    // back to piece 0.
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
        int i = Table.pocketCount;
        while (--i >= 0) {
            entities[i].physics.start.segmentTo(piece.physics.start, scratchCamera);
            if (scratchCamera.length < best) {
                best = scratchCamera.length;
                dir = i;
            }
        }
        entities[dir].physics.start.segmentTo(piece.physics.start, scratchCamera);
        scratchCamera.normalize();
        scratchCamera.negate();
        scratchCamera.scale(3072, true);
        camera.setDelta(scratchCamera.end.x - camera.start.x, scratchCamera.end.y - camera.start.y);
    }

    /**
     * Picks a shot for piece 0 and writes it into the camera as a delta from camera.start, trying in
     * order: a pending shot from canWinImmediately, a panned shot in mode 1, a double-hit shot, a
     * placement search on ticks up to 2, then a cost-ranked fallback. Every simulated shot saves
     * the mover's physics into savedCamera, sets speed 5 and moving, runs the search, and then
     * restores the physics.
     */
    public static void chooseMove(BallSprite[] pieces, Segment camera, int tick, MovingObject[] entities) {
        // Set only by canWinImmediately when it found a shot. This call applies it by copying
        // piece 0's physics into the camera, clearing piece 0's delta, and returning without
        // searching.
        if (pendingReset) {
            pendingReset = false;
            camera.set(pieces[0].physics);
            pieces[0].physics.setDelta(0, 0);
            return;
        }
        pendingReset = false;
        if (BoardState.mode == 1 && !BoardState.finished) {
            panCameraToTarget(pieces, camera, entities);
            resetCamera(camera, tick);
            return;
        }
        int bestDir = -1;
        int bestPiece = -1;
        int bestDist = Integer.MAX_VALUE;
        int pi = BoardState.pieceCount;
        // Counts down from pieceCount - 1 to 1. Index 0 is the shooting piece and is never a
        // target here.
        while (--pi >= 1) {
            if (pieces[pi].active) continue;
            if (BoardState.isBlocked(pi)) continue;
            BallSprite mine = pieces[0];
            BallSprite target = pieces[pi];
            int bestHitDir = -1;
            int bestHitDist = Integer.MAX_VALUE;
            int d0 = MathUtil.distance(mine.physics.start, target.physics.start);
            int di = Table.pocketCount;
            while (--di >= 0) {
                // point 3072 units behind the target on the line from this entity
                entities[di].physics.start.segmentTo(target.physics.start, scratchCamera);
                scratchCamera.normalize();
                scratchCamera.negate();
                scratchCamera.scale(3072, true);
                // Keeps only approach points closer to piece 0 than the target is, so piece 0
                // never has to travel past the target to reach them.
                if (MathUtil.distance(mine.physics.start, scratchCamera.end) >= d0) continue;
                // savedCamera holds the target's own physics only until line 104. It is then
                // reused for piece 0, so these two saves must not overlap.
                savedCamera.set(target.physics);
                entities[di].physics.start.segmentTo(target.physics.start, target.physics);
                target.physics.normalize();
                target.physics.scale(5, false);
                target.moving = true;
                MovingObject hit = Navigator.findBestTarget(target, 100, entities);
                target.physics.set(savedCamera);
                target.moving = false;
                // Objects of radius 6 or 4 that the simulation reached are stopped in place: their
                // delta is zeroed and moving is cleared. Every search below does the same.
                switch (hit == null ? -1 : hit.radius) {
                    case 6:
                    case 4: {
                        hit.physics.setDelta(0, 0);
                        hit.moving = false;
                        break;
                    }
                }
                // Only a target that runs into a radius-8 object makes this direction worth
                // pursuing.
                if (hit == null || hit.radius != 8) continue;
                savedCamera.set(mine.physics);
                scratchCamera.end.segmentTo(mine.physics.start, mine.physics);
                mine.physics.normalize();
                mine.physics.scale(5, false);
                mine.moving = true;
                MovingObject myHit = Navigator.findBestTarget(mine, 100, entities);
                switch (myHit == null ? -1 : myHit.radius) {
                    case 6:
                    case 4: {
                        myHit.physics.setDelta(0, 0);
                        myHit.moving = false;
                        // The second simulated leg continues only when piece 0's first contact is
                        // the target itself.
                        if (target != myHit) break;
                        mine.physics.normalize();
                        mine.physics.scale(5, false);
                        mine.moving = true;
                        MovingObject myHit2 = Navigator.findBestTarget(mine, 100, entities);
                        int hDir = di;
                        if (myHit2 != null) {
                            // If the follow-through reaches a radius-8 object, this direction is
                            // dropped.
                            if (myHit2.radius == 8) break;
                            switch (myHit2.radius) {
                                case 6:
                                case 4: {
                                    myHit2.physics.setDelta(0, 0);
                                    myHit2.moving = false;
                                    break;
                                }
                            }
                        }
                        int hDist = MathUtil.distance(target.physics.start, entities[hDir].physics.start);
                        if (hDist >= bestHitDist) break;
                        bestHitDist = hDist;
                        bestHitDir = hDir;
                        break;
                    }
                }
                mine.physics.set(savedCamera);
                mine.moving = false;
            }
            int dir = bestHitDir;
            if (dir == -1) continue;
            // Cost is the distance from piece 0 to the target plus the distance from the target to
            // the chosen entity. Each partial sum is checked against bestDist first, so a losing
            // piece is dropped early.
            int totalDist = MathUtil.distance(pieces[0].physics.start, pieces[pi].physics.start);
            if (totalDist >= bestDist) continue;
            totalDist += MathUtil.distance(entities[dir].physics.start, pieces[pi].physics.start);
            if (totalDist >= bestDist) continue;
            bestDist = totalDist;
            bestPiece = pi;
            bestDir = dir;
        }
        if (bestDir != -1) {
            entities[bestDir].physics.start.segmentTo(pieces[bestPiece].physics.start, Navigator.tmpVec);
            Navigator.tmpVec.normalize();
            Navigator.tmpVec.negate();
            Navigator.tmpVec.scale(3072, true);
            camera.setDelta(Navigator.tmpVec.end.x - camera.start.x, Navigator.tmpVec.end.y - camera.start.y);
            resetCamera(camera, tick);
            return;
        }
        // The placement search runs only on ticks up to 2.
        if (tick <= 2) {
            bestDir = -1;
            bestDist = Integer.MAX_VALUE;
            pi = BoardState.pieceCount;
            while (--pi >= 1) {
                if (pieces[pi].active) continue;
                if (BoardState.isBlocked(pi)) continue;
                Point aim = scratchTarget;
                BallSprite me = pieces[pi];
                int bestHitDir2;
                // Leaving the labeled block with break search means a direction was found and
                // bestHitDir2 is set. Falling out of the block sets it to -1.
                search: {
                    // In phase 4 no placement is attempted, and every piece falls through to -1.
                    if (BallGame.level != 4) {
                        int di2 = Table.pocketCount;
                        while (--di2 >= 0) {
                            int ci = 0;
                            boolean found = false;
                            boolean hitDone = false;
                            savedCamera.set(me.physics);
                            entities[di2].physics.start.segmentTo(me.physics.start, me.physics);
                            me.physics.normalize();
                            me.physics.scale(5, false);
                            me.moving = true;
                            MovingObject hit = Navigator.findBestTarget(me, 100, entities);
                            if (hit != null) {
                                switch (hit.radius) {
                                    case 6:
                                    case 4: {
                                        hit.physics.setDelta(0, 0);
                                        hit.moving = false;
                                        break;
                                    }
                                }
                                if (entities[di2] == hit) {
                                    hitDone = true;
                                    found = true;
                                    aim.x = entities[di2].physics.start.x;
                                    aim.y = entities[di2].physics.start.y;
                                }
                            }
                            // The piece must be restored before tryPlacement runs, because
                            // tryPlacement overwrites savedCamera.
                            me.physics.set(savedCamera);
                            me.moving = false;
                            // On the first pass, if the piece hit the entity directly, the entity
                            // position is used as the aim. After that pass hitDone is cleared, and
                            // the following passes walk Table.bankCushions through Table.nextBank
                            // until it returns -1.
                            do {
                                if (!hitDone) {
                                    do {
                                        found = tryPlacement(pieces, pi, entities[di2].physics.start, entities[di2], Table.bankCushions[ci], aim, entities);
                                    } while ((ci = Table.nextBank(ci)) != -1 && !found);
                                }
                                if (found) {
                                    aim.segmentTo(me.physics.start, scratchCamera);
                                    scratchCamera.normalize();
                                    scratchCamera.negate();
                                    scratchCamera.scale(3072, true);
                                    if (MathUtil.distance(pieces[0].physics.start, me.physics.start) > MathUtil.distance(pieces[0].physics.start, scratchCamera.end)) {
                                        savedCamera.set(pieces[0].physics);
                                        scratchCamera.end.segmentTo(pieces[0].physics.start, pieces[0].physics);
                                        pieces[0].physics.normalize();
                                        pieces[0].physics.scale(5, false);
                                        pieces[0].moving = true;
                                        MovingObject hit2 = Navigator.findBestTarget(pieces[0], 100, entities);
                                        switch (hit2 == null ? -1 : hit2.radius) {
                                            case 6:
                                            case 4: {
                                                hit2.physics.setDelta(0, 0);
                                                hit2.moving = false;
                                                break;
                                            }
                                        }
                                        pieces[0].physics.set(savedCamera);
                                        pieces[0].moving = false;
                                        // The shot is accepted straight away when piece 0, sent
                                        // from the point behind, reaches this piece first.
                                        if (me == hit2) {
                                            aim.set(scratchCamera.end);
                                            bestHitDir2 = di2;
                                            break search;
                                        }
                                    }
                                    int bi = 0;
                                    do {
                                        if (tryPlacement(pieces, 0, scratchCamera.end, me, Table.bankCushions[bi], aim, entities)
                                                && MathUtil.distance(aim, scratchCamera.end) < MathUtil.distance(aim, me.physics.start)) {
                                            bestHitDir2 = di2;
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
                    bestHitDir2 = -1;
                }
                int dir = bestHitDir2;
                if (dir == -1) continue;
                // scratchTarget still holds the aim written by the successful search for this
                // piece.
                int totalDist = MathUtil.distance(pieces[0].physics.start, scratchTarget);
                if (totalDist >= bestDist) continue;
                totalDist += MathUtil.distance(pieces[pi].physics.start, scratchTarget);
                if (totalDist >= bestDist) continue;
                bestDist = totalDist;
                bestDir = dir;
                bestTarget.x = scratchTarget.x;
                bestTarget.y = scratchTarget.y;
            }
            if (bestDir != -1) {
                camera.setDelta(bestTarget.x - camera.start.x, bestTarget.y - camera.start.y);
                resetCamera(camera, tick);
                return;
            }
        }
        {
            Segment out = camera;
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
                    entities[di].physics.start.segmentTo(pieces[pi].physics.start, scratchCamera);
                    scratchCamera.normalize();
                    scratchCamera.negate();
                    scratchCamera.scale(3072, true);
                    if (MathUtil.distance(origin.physics.start, pieces[pi].physics.start) > MathUtil.distance(origin.physics.start, scratchCamera.end)) {
                        savedCamera.set(origin.physics);
                        scratchCamera.end.segmentTo(origin.physics.start, origin.physics);
                        origin.physics.normalize();
                        origin.physics.scale(5, false);
                        origin.moving = true;
                        MovingObject hit = Navigator.findTarget(origin, 100, false, entities);
                        origin.physics.set(savedCamera);
                        origin.moving = false;
                        if (pieces[pi] == hit) {
                            simpleAttack = false;
                            // found stays 0 until the first angled or placed candidate appears.
                            // Resetting bestCost at that moment discards any direct-shot cost set
                            // earlier, so such candidates always outrank direct ones.
                            if (found == 0) {
                                bestCost = Integer.MAX_VALUE;
                            }
                            int simpleCost = MathUtil.distance(origin.physics.start, pieces[pi].physics.start) + MathUtil.distance(pieces[pi].physics.start, entities[di].physics.start);
                            if (simpleCost < bestCost) {
                                bestTarget.x = scratchCamera.end.x;
                                bestTarget.y = scratchCamera.end.y;
                                bestCost = simpleCost;
                                found = 1;
                                anyMove = true;
                            }
                        }
                    }
                    // When the straight shot along this line reaches the piece, placement
                    // candidates for this direction are skipped.
                    if (!simpleAttack) continue;
                    int ci = 0;
                    do {
                        if (BallGame.level != 4 && tryPlacement(pieces, 0, scratchCamera.end, pieces[pi], Table.bankCushions[ci], scratchTarget, entities)
                                && MathUtil.distance(scratchTarget, pieces[pi].physics.start) > MathUtil.distance(scratchTarget, scratchCamera.end)) {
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
                // The direct shot is only a fallback, used once no ranked candidate has been
                // found.
                if (found != 0) continue;
                savedCamera.set(origin.physics);
                pieces[pi].physics.start.segmentTo(origin.physics.start, origin.physics);
                origin.physics.normalize();
                origin.physics.scale(5, false);
                origin.moving = true;
                MovingObject direct = Navigator.findTarget(origin, 100, false, entities);
                origin.physics.set(savedCamera);
                origin.moving = false;
                if (pieces[pi] == direct) {
                    int simpleDist = MathUtil.distance(origin.physics.start, pieces[pi].physics.start);
                    // Direct cost is the plain distance from piece 0 to the piece and competes
                    // only with other direct or placement costs.
                    if (simpleDist >= bestCost) continue;
                    bestTarget.set(pieces[pi].physics.start);
                    bestCost = simpleDist;
                    anyMove = true;
                    continue;
                }
                int ci = 0;
                do {
                    int newCost;
                    if (BallGame.level != 4 && tryPlacement(pieces, 0, pieces[pi].physics.start, pieces[pi], Table.bankCushions[ci], scratchTarget, entities)
                            && (newCost = MathUtil.distance(origin.physics.start, scratchTarget) + MathUtil.distance(scratchTarget, pieces[pi].physics.start)) < bestCost) {
                        bestTarget.set(scratchTarget);
                        bestCost = newCost;
                        anyMove = true;
                    }
                } while ((ci = Table.nextBank(ci)) != -1);
            }
            // With no usable shot at all, the camera is panned toward a piece instead.
            if (!anyMove) {
                panCameraToTarget(pieces, camera, entities);
                resetCamera(camera, tick);
                return;
            }
            out.setDelta(bestTarget.x - out.start.x, bestTarget.y - out.start.y);
        }
        resetCamera(camera, tick);
    }

    private static void resetCamera(Segment camera, int tick) {
        // The angle is tick * 60; for tick 2 both offsets become sine(120) - 60. The two axes
        // always get the same value.
        camera.addDelta((MathUtil.sine(tick * 30 << 1) - tick * 30) * 100 / 100, (MathUtil.sine(tick * 30 << 1) - tick * 30) * 100 / 100);
    }

    /**
     * Computes in result a point on the line of dir where piece slot can strike so that it reaches
     * dir and then target. Returns false when phase is 4, when either point lies behind dir, when
     * the point falls outside the band, or when the simulated contacts differ. Overwrites
     * savedCamera, and restores piece slot's physics before returning.
     */
    private static boolean tryPlacement(BallSprite[] pieces, int slot, Point neighbor, MovingObject target, TrailingObject dir, Point result, MovingObject[] entities) {
        boolean valid = false;
        if (BallGame.level != 4) {
            neighbor.segmentTo(dir.physics.start, savedCamera);
            // Both the neighbor and piece slot must lie on the positive side of dir.trailBody. Each
            // clearance is that projection minus 1536.
            if (savedCamera.dot(dir.trailBody) > 0) {
                int maxAdj = savedCamera.dot(dir.trailBody) - 1536;
                pieces[slot].physics.start.segmentTo(dir.physics.start, savedCamera);
                if (savedCamera.dot(dir.trailBody) > 0) {
                    int adjPerPiece = savedCamera.dot(dir.trailBody) - 1536;
                    Navigator.altPos.set(dir.physics);
                    // Direction components are scaled by 1536 >> 8, so a component of 256 shifts
                    // the point by 1536.
                    Navigator.altPos.translate(dir.trailBody.dx * 1536 >> 8, dir.trailBody.dy * 1536 >> 8, true);
                    Navigator.cachedPos.set(Navigator.altPos);
                    Navigator.cachedPos.normalize();
                    int distA = Navigator.cachedPos.dot(savedCamera);
                    neighbor.segmentTo(pieces[slot].physics.start, savedCamera);
                    // split point weighted by the two clearances
                    int centerDist = distA + Navigator.cachedPos.dot(savedCamera) * adjPerPiece / (adjPerPiece + maxAdj);
                    // Accepts only split points within 1536 beyond either end of the shifted
                    // segment.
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
        savedCamera.set(pieces[slot].physics);
        result.segmentTo(pieces[slot].physics.start, pieces[slot].physics);
        pieces[slot].physics.normalize();
        pieces[slot].physics.scale(5, false);
        pieces[slot].moving = true;
        MovingObject hit = Navigator.findBestTarget(pieces[slot], 100, entities);
        switch (hit == null ? -1 : hit.radius) {
            case 6:
            case 4: {
                hit.physics.setDelta(0, 0);
                hit.moving = false;
            }
        }
        // The first contact must be dir itself. The second leg then continues from the same
        // physics to check that it reaches target.
        if (dir != hit) {
            pieces[slot].physics.set(savedCamera);
            pieces[slot].moving = false;
            return false;
        }
        pieces[slot].physics.normalize();
        pieces[slot].physics.scale(5, false);
        pieces[slot].moving = true;
        MovingObject hit2 = Navigator.findBestTarget(pieces[slot], 100, entities);
        switch (hit2 == null ? -1 : hit2.radius) {
            case 6:
            case 4: {
                hit2.physics.setDelta(0, 0);
                hit2.moving = false;
            }
        }
        pieces[slot].physics.set(savedCamera);
        pieces[slot].moving = false;
        if (target == hit2) {
            return true;
        }
        return false;
    }

    /**
     * Looks for a piece that, pushed away from some entity, reaches a radius-8 object, and that
     * piece 0 placed 3072 behind it then strikes first. On success piece 0 is left aimed from that
     * piece toward the point behind it, pendingReset is set, and piece 0 stays inactive. Otherwise
     * piece 0 is marked active again.
     */
    public static boolean canWinImmediately(BallSprite[] pieces, MovingObject[] entities) {
        pendingReset = false;
        for (int i = 1; i < BoardState.pieceCount; i++) {
            if (pieces[i].active) continue;
            if (BoardState.isBlocked(i)) continue;
            for (int dir = 0; dir < Table.pocketCount; dir++) {
                savedCamera.set(pieces[i].physics);
                entities[dir].physics.start.segmentTo(pieces[i].physics.start, pieces[i].physics);
                pieces[i].physics.normalize();
                pieces[i].physics.scale(5, false);
                pieces[i].moving = true;
                MovingObject hit = Navigator.findBestTarget(pieces[i], 100, entities);
                pieces[i].physics.set(savedCamera);
                pieces[i].moving = false;
                switch (hit == null ? -1 : hit.radius) {
                    case 6:
                    case 4: {
                        hit.physics.setDelta(0, 0);
                        hit.moving = false;
                        break;
                    }
                    case 8: {
                        entities[dir].physics.start.segmentTo(pieces[i].physics.start, savedCamera);
                        savedCamera.normalize();
                        savedCamera.negate();
                        savedCamera.scale(3072, true);
                        savedCamera.moveStart(savedCamera.end);
                        pieces[0].active = false;
                        pieces[0].physics.set(savedCamera);
                        pieces[0].moving = true;
                        // This uses findTarget with step 1, unlike the 100 used in the other
                        // searches.
                        MovingObject hit2 = Navigator.findTarget(pieces[0], 1, false, entities);
                        pieces[0].physics.moveStart(savedCamera.end);
                        pieces[0].physics.setDelta(0, 0);
                        pieces[0].moving = false;
                        switch (hit2 == null ? -1 : hit2.radius) {
                            case 6:
                            case 4: {
                                hit2.physics.setDelta(0, 0);
                                hit2.moving = false;
                                break;
                            }
                        }
                        if (pieces[i] != hit2) break;
                        pieces[i].physics.start.segmentTo(savedCamera.end, pieces[0].physics);
                        pendingReset = true;
                        return true;
                    }
                }
            }
        }
        pieces[0].active = true;
        return false;
    }
}
