#!/usr/bin/env python3
"""Writes the blank placeholder resources into src/main/resources (maps.bin is made elsewhere).

Art is missing, so every image is one plain colour block of the size the drawing code and
GameData expect. .bin = big-endian u16 width, u16 height, then width*height ARGB-4444 pixels.
Sounds are silent: WAVs are a RIFF header plus zero PCM, tones are zero bytes, at the exact
lengths the loaders read. Colours are 12-bit RGB (0xRGB); every pixel is opaque.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# name: (width, height, colour); height = all frames of the strip stacked
BIN = {
    'bloodreds60': (21, 27, 0xC00), 'bloodwhites60': (21, 27, 0xEEE), 'arms60': (30, 40, 0x996),
    'badge': (12, 48, 0xFD0), 'mediabreaks60': (176, 104, 0x445), 'wheels60': (24, 24, 0x333),
    'clarencebullet': (6, 7, 0xF80), 'emilbullet': (5, 4, 0xF0F), 'ed209bullet': (11, 5, 0xFF0),
    'rockets60': (35, 18, 0xA55), 'robodeaths60': (38, 135, 0x678), 'robobottoms60': (36, 105, 0x57A),
    'robotops60': (59, 120, 0x79C), 'flames60': (29, 36, 0xF60), 'liftocps60': (24, 24, 0x777),
    'lifts60': (72, 24, 0x777), 'numericfont': (6, 99, 0xFFF), 'powerupss60': (18, 126, 0x0C4),
    'jetflamess60': (13, 32, 0xFA0), 'weaponsicons60': (36, 40, 0xCCC), 'infinitys60': (24, 9, 0xFFF),
    'explosions60': (48, 192, 0xF92), 'grenades60': (9, 9, 0x464), 'ammo': (5, 40, 0xFF8),
    'laser': (12, 16, 0xF44), 'arrows60': (11, 21, 0x0F0), 'spark': (14, 15, 0xFF4),
    'deaths': (60, 48, 0x733), 'surrender': (40, 48, 0xB84),
    # enemy strips: width x (frames * frame height), see GameData.enemyWidths/enemyHeights
    'enemy0': (40, 750, 0x943), 'enemy1': (57, 256, 0x953), 'enemy2': (40, 256, 0x963),
    'enemy3': (30, 120, 0xDB8), 'enemy5': (68, 96, 0x844), 'enemy6': (40, 384, 0x973),
    'enemy7': (70, 224, 0x666), 'enemy8': (24, 135, 0x584), 'enemy9': (30, 60, 0x599),
    'enemy10': (30, 60, 0x5A9), 'enemy11': (30, 60, 0x5B9), 'enemy12': (125, 280, 0x655),
    'enemy13': (40, 320, 0x822), 'enemy14': (40, 256, 0x228),
}
PNG = {
    'menufont': (10, 864, 0xCCC),  # 72 glyph cells of 10x12, stacked
    'tilesetstyle0s60': (24, 576, 0x864), 'tilesetstyle1s60': (24, 576, 0x668),
    'tilesetstyle2s60': (24, 576, 0x686),  # 24 tiles of 24x24, stacked
    'style0bgs60': (176, 208, 0x9AC), 'style1bgs60': (176, 208, 0x556),
    'item0': (24, 48, 0xA73), 'item1': (24, 48, 0x888), 'item2': (24, 48, 0xC33),  # 2 frames each
    'mgms60': (160, 100, 0x24A), 'logo': (176, 40, 0xDDD), 'robosplashs60': (176, 120, 0x347),
    'dbis60': (80, 40, 0x555),
}
WAV = {'sound0': 1096, 'sound1': 1596, 'sound2': 1084, 'sound3': 3044}
OTT = {'tone1': 35, 'tone5': 21, 'tone4': 21, 'tone2': 95, 'tone3': 29, 'tone0': 22}


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(w, h, rgb):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    pixel = bytes(((rgb >> s) & 15) * 17 for s in (8, 4, 0))
    raw = (b'\0' + pixel * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav(size):  # 8 kHz mono 16-bit, all samples 0
    n = size - 44
    return (b'RIFF' + struct.pack('<I', size - 8) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 16000, 2, 16)
            + b'data' + struct.pack('<I', n) + bytes(n))


os.makedirs(OUT, exist_ok=True)
for name, (w, h, c) in BIN.items():
    write(name + '.bin', struct.pack('>HH', w, h) + struct.pack('>H', 0xF000 | c) * (w * h))
for name, (w, h, c) in PNG.items():
    write(name + '.png', png(w, h, c))
for name, size in WAV.items():
    write(name + '.wav', wav(size))
for name, size in OTT.items():
    write(name + '.ott', bytes(size))
