#!/usr/bin/env python3
"""Writes src/main/resources/maps.bin, the ten levels in the format GameScreen.loadMap reads.

Stored tile = tile + 1 (0 = empty); tiles 0 and 1 are solid (< tileLimits). Row F is the floor
(the bottom row; rows 7-8 on level 0, where the lift rails end at y 168). The player starts at
(3, F-1) (level 5: column 43) and lands on row F. An enemy row is the row its feet rest on: row F,
but F-2 for kind 4 and F-1 for kind 7 (loadMap adds 35 and 29 to their y); flyers hover 3 rows
up. Items fill the tile above their row; the one pickup per level drops onto the floor. Lifts are
in px (x, top, bottom, start at bottom), stored at 2/3 scale as loadMap scales them by 3/2.
"""
import os, struct

UP = {4: 2, 7: 1, 8: 3, 9: 3, 10: 3, 11: 3}


def s23(v):  # the stored value s whose s*3//2 is nearest v
    return min(range(v * 2 // 3 - 2, v * 2 // 3 + 3), key=lambda s: abs(s * 3 // 2 - v))


def level(cols, enemies, items, pickup, blocks=(), lifts=(), rows=10, F=None, start=3):
    F = rows - 1 if F is None else F
    g = [[0] * cols for _ in range(rows)]
    for c0, c1, r0, r1, t in [(0, cols - 1, F, rows - 1, 1), (0, 0, 0, F, 1),
                              (cols - 1, cols - 1, 0, F, 1)] + [b + (2,) for b in blocks]:
        for r in range(r0, r1 + 1):
            g[r][c0:c1 + 1] = [t] * (c1 + 1 - c0)
    b = bytes([cols, rows]) + bytes(v for row in g for v in row) + bytes([start, F - 1])
    b += struct.pack('>h', 1) + bytes([pickup[0], pickup[1], F])
    b += struct.pack('>h', len(enemies))
    for e in enemies:
        b += bytes([e[0], e[1], F - (e[2] if len(e) > 2 else UP.get(e[0], 0))])
    b += b'\0' + struct.pack('>i', len(lifts))  # no buttons
    for x, top, bottom, flag in lifts:
        b += struct.pack('>4i', s23(x + 23), s23(top - 4), s23(bottom - 4), flag)
    b += b'\0' + struct.pack('>h', len(items))  # no events
    for it in items:
        b += bytes([it[0], F - 1 - (it[2] if len(it) > 2 else 0), it[1]])
    return b


def up_lift(wall, top, F):  # lift against a wall column, from the floor up to row top;
    # walking into the wall stops the player where key 0 works (x - 5 < playerX < x + 26)
    return (wall * 24 - 52, top * 24 - 4, F * 24 - 4, 1)


L = [
    # 0 training: hints at columns 3..38, a lift up to a ledge, one hostage behind it.
    level(48, [(1, 20), (1, 28), (3, 44)], [(15, 0), (27, 2), (31, 1)], (6, 6),
          [(10, 11, 6, 6), (38, 40, 4, 6)], [up_lift(38, 4, 7)], rows=9, F=7),
    # 1 kind 2 becomes the wheeled boss (12); killing it ends the level.
    level(50, [(0, 10), (8, 20), (0, 24), (2, 40)], [(16, 2), (28, 0)], (4, 8),
          [(12, 13, 8, 8), (33, 34, 8, 8)]),
    # 2 two hostages to free.
    level(50, [(2, 12), (5, 20), (9, 24), (3, 30), (2, 36), (3, 44)],
          [(18, 0), (33, 2), (40, 1)], (0, 27), [(14, 15, 8, 8), (26, 28, 7, 7)]),
    # 3 exit zone x 1104..1152 with playerY < 168: the floor (row 9) gives playerY 152.
    level(56, [(0, 9), (4, 16), (1, 27), (0, 36), (4, 41)], [(14, 0), (34, 2), (44, 1)], (5, 6),
          [(10, 11, 8, 8), (22, 24, 8, 8), (30, 32, 7, 7)]),
    # 4 21 enemies: index 19 (kind 1) becomes kind 14; killing the kind 7 at the end ends it.
    # Two hostages (no goal here) each drop a health pickup when freed.
    level(64, [(0, 7), (1, 9), (8, 11), (0, 13), (10, 15), (1, 17), (4, 19), (0, 21), (11, 23),
               (3, 25), (0, 27), (8, 29), (1, 31), (4, 33), (0, 35), (10, 37), (3, 39), (0, 41),
               (11, 43), (1, 46), (7, 55)], [(16, 0), (30, 2), (50, 1)], (1, 5),
          [(48, 49, 8, 8)]),
    # 5 start at the right facing left; the exit is playerX < 192.
    level(50, [(1, 12), (5, 21), (11, 30), (6, 36)], [(19, 0), (27, 2), (38, 1)], (2, 40),
          [(15, 16, 8, 8), (24, 26, 7, 7), (33, 34, 8, 8)], start=43),
    # 6 clear every enemy but kinds 3, 9, 10 and 11.
    level(50, [(0, 10), (2, 16), (8, 20), (6, 25), (4, 30), (1, 36), (10, 43), (5, 44)],
          [(13, 0), (22, 2), (33, 0)], (3, 5), [(6, 7, 8, 8), (37, 39, 7, 7)]),
    # 7 enemy 0 (kind 0) becomes kind 13 and rides lift 0 above the player's head; the crane's
    # arm hangs at y 216, so the floor is row 13 (y 312).
    level(48, [(0, 24, 0), (1, 10), (10, 40, 4), (1, 34), (9, 38)], [(8, 0), (30, 2), (40, 1)],
          (0, 5), [(13, 14, 12, 12)], [(24 * 24 - 16, 200, 228, 0)], rows=14),
    # 8 exit x > 1608 with playerY < 144: on the ledge (row 4) that the lift climbs to.
    level(75, [(9, 12), (10, 20), (5, 26), (11, 33), (8, 40), (5, 50), (2, 57)],
          [(16, 0), (30, 2), (45, 1)], (4, 8),
          [(22, 23, 8, 8), (36, 38, 7, 7), (53, 54, 8, 8), (68, 73, 4, 8)], [up_lift(68, 4, 9)]),
    # 9 kind 6 becomes the last boss (14); killing it ends the game.
    level(50, [(0, 10), (2, 16), (4, 22), (5, 28), (1, 33), (6, 42)], [(13, 0), (25, 2), (37, 1)],
          (5, 6), [(19, 20, 8, 8), (30, 32, 7, 7)]),
]

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'maps.bin')
with open(out, 'wb') as f:
    f.write(struct.pack('>h', len(L)) + b''.join(struct.pack('>i', len(p)) + p for p in L))
