/*
 * Stand-in for the engine's native library libcocos2d, part of the renderer's stand-ins: the real
 * library is not served here. It implements the native methods of CCSprite, CCTextureAtlas,
 * CCParticleSystemQuad, CCParticleSystemPoint and CCDirector. Sprite quads, atlas buffers and particle
 * vertices are kept in memory behind the long handles the Java side stores, and freed where the Java
 * side releases them. Nothing is
 * drawn: the draw and buffer calls only keep the state they are given (buffer names are fresh
 * numbers, as GL would hand out).
 *
 * Built by the pom with the machine's gcc. The function names are those javac -h writes for the
 * five classes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* one corner of a sprite quad: position, color in bytes, texture coordinates */
typedef struct {
	float x, y, z;
	unsigned char r, g, b, a;
	float u, v;
} ccV3F_C4B_T2F;

/* Corners in triangle-strip order: (x1,y1), (x2,y1), (x1,y2), (x2,y2). */
typedef struct {
	ccV3F_C4B_T2F v[4];
} ccV3F_C4B_T2F_Quad;

/* one corner of a particle quad: 2D position, color in floats, texture coordinates */
typedef struct {
	float x, y;
	float r, g, b, a;
	float u, v;
} ccV2F_C4F_T2F;

typedef struct {
	ccV2F_C4F_T2F v[4];
} ccV2F_C4F_T2F_Quad;

/* one point sprite of CCParticleSystemPoint */
typedef struct {
	float x, y;
	float r, g, b, a;
	float size;
} ccPointSprite;

#define QUAD(h) ((ccV3F_C4B_T2F_Quad *) (intptr_t) (h))
#define PQUADS(h) ((ccV2F_C4F_T2F_Quad *) (intptr_t) (h))
#define POINTS(h) ((ccPointSprite *) (intptr_t) (h))
#define HANDLE(p) ((jlong) (intptr_t) (p))

/* Vertex buffer names handed out by genBuffers; 0 means no buffer, as in GL. */
static jint lastBufferName = 0;

/*
 * CCDirector
 */

JNIEXPORT jstring JNICALL Java_com_hg_android_cocos2d_CCDirector_getFrameRateString
  (JNIEnv *env, jobject self, jfloat frameRate)
{
	char str[32];
	snprintf(str, sizeof(str), "%.1f", frameRate);
	return (*env)->NewStringUTF(env, str);
}

/*
 * CCSprite
 */

JNIEXPORT jlong JNICALL Java_com_hg_android_cocos2d_CCSprite_createQuad
  (JNIEnv *env, jobject self)
{
	return HANDLE(calloc(1, sizeof(ccV3F_C4B_T2F_Quad)));
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCSprite_nativeDraw
  (JNIEnv *env, jobject self, jlong quad, jint textureId)
{
	/* nothing is drawn */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCSprite_setQuadColor
  (JNIEnv *env, jobject self, jlong quad, jint r, jint g, jint b, jint a)
{
	int i;
	for (i = 0; i < 4; i++) {
		ccV3F_C4B_T2F *c = &QUAD(quad)->v[i];
		c->r = (unsigned char) r;
		c->g = (unsigned char) g;
		c->b = (unsigned char) b;
		c->a = (unsigned char) a;
	}
}

static void setCorner(ccV3F_C4B_T2F *c, float x, float y, float z)
{
	c->x = x;
	c->y = y;
	c->z = z;
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCSprite_setQuadVertices
  (JNIEnv *env, jobject self, jlong quad, jfloat x1, jfloat x2, jfloat y1, jfloat y2)
{
	ccV3F_C4B_T2F_Quad *q = QUAD(quad);
	setCorner(&q->v[0], x1, y1, 0);
	setCorner(&q->v[1], x2, y1, 0);
	setCorner(&q->v[2], x1, y2, 0);
	setCorner(&q->v[3], x2, y2, 0);
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCSprite_setQuadVerticesEx
  (JNIEnv *env, jobject self, jlong quad, jfloat x1, jfloat y1, jfloat z1, jfloat x2, jfloat y2, jfloat z2,
   jfloat x3, jfloat y3, jfloat z3, jfloat x4, jfloat y4, jfloat z4)
{
	ccV3F_C4B_T2F_Quad *q = QUAD(quad);
	setCorner(&q->v[0], x1, y1, z1);
	setCorner(&q->v[1], x2, y2, z2);
	setCorner(&q->v[2], x3, y3, z3);
	setCorner(&q->v[3], x4, y4, z4);
}

static void setTexCoord(ccV3F_C4B_T2F *c, float u, float v)
{
	c->u = u;
	c->v = v;
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCSprite_setQuadCoordinatess
  (JNIEnv *env, jobject self, jlong quad, jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	ccV3F_C4B_T2F_Quad *q = QUAD(quad);
	setTexCoord(&q->v[0], x1, y1);
	setTexCoord(&q->v[1], x2, y1);
	setTexCoord(&q->v[2], x1, y2);
	setTexCoord(&q->v[3], x2, y2);
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCSprite_setQuadCoordinates
  (JNIEnv *env, jobject self, jlong quad, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3,
   jfloat x4, jfloat y4)
{
	ccV3F_C4B_T2F_Quad *q = QUAD(quad);
	setTexCoord(&q->v[0], x1, y1);
	setTexCoord(&q->v[1], x2, y2);
	setTexCoord(&q->v[2], x3, y3);
	setTexCoord(&q->v[3], x4, y4);
}

/*
 * CCTextureAtlas: a buffer of sprite quads, each one a copy of the quad passed in
 */

JNIEXPORT jlong JNICALL Java_com_hg_android_cocos2d_CCTextureAtlas_createQuads
  (JNIEnv *env, jobject self, jint capacity)
{
	/* one quad at least, so that an empty atlas still has a handle */
	return HANDLE(calloc(capacity > 0 ? capacity : 1, sizeof(ccV3F_C4B_T2F_Quad)));
}

/* 0 when the memory can't be had; the old buffer is then kept */
JNIEXPORT jlong JNICALL Java_com_hg_android_cocos2d_CCTextureAtlas_resizeQuads
  (JNIEnv *env, jobject self, jlong quads, jint capacity)
{
	return HANDLE(realloc(QUAD(quads), (capacity > 0 ? capacity : 1) * sizeof(ccV3F_C4B_T2F_Quad)));
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCTextureAtlas_freeQuads
  (JNIEnv *env, jobject self, jlong quads)
{
	free(QUAD(quads));
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCTextureAtlas_insertQuad
  (JNIEnv *env, jobject self, jlong quads, jint index, jint totalQuads, jlong quad)
{
	ccV3F_C4B_T2F_Quad *q = QUAD(quads);
	if (totalQuads > index)
		memmove(&q[index + 1], &q[index], (totalQuads - index) * sizeof(ccV3F_C4B_T2F_Quad));
	q[index] = *QUAD(quad);
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCTextureAtlas_copyQuad
  (JNIEnv *env, jobject self, jlong quads, jint index, jlong quad)
{
	QUAD(quads)[index] = *QUAD(quad);
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCTextureAtlas_removeQuad
  (JNIEnv *env, jobject self, jlong quads, jint index, jint totalQuads)
{
	ccV3F_C4B_T2F_Quad *q = QUAD(quads);
	if (totalQuads - 1 > index)
		memmove(&q[index], &q[index + 1], (totalQuads - 1 - index) * sizeof(ccV3F_C4B_T2F_Quad));
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCTextureAtlas_drawQuads
  (JNIEnv *env, jobject self, jlong quads, jint count, jint textureName)
{
	/* nothing is drawn */
}

/*
 * CCParticleSystemQuad
 */

JNIEXPORT jlong JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_createQuad
  (JNIEnv *env, jobject self, jint totalParticles)
{
	return HANDLE(calloc(totalParticles, sizeof(ccV2F_C4F_T2F_Quad)));
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_freeQuad
  (JNIEnv *env, jobject self, jlong quads)
{
	free(PQUADS(quads));
}

/* six indices (two triangles) per particle */
JNIEXPORT jlong JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_createIndices
  (JNIEnv *env, jobject self, jint totalParticles)
{
	return HANDLE(calloc(totalParticles * 6, sizeof(unsigned short)));
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_initIndices
  (JNIEnv *env, jobject self, jlong indices, jint totalParticles)
{
	unsigned short *idx = (unsigned short *) (intptr_t) indices;
	int i;
	for (i = 0; i < totalParticles; i++) {
		unsigned short i4 = (unsigned short) (i * 4);
		idx[i * 6 + 0] = i4 + 0;
		idx[i * 6 + 1] = i4 + 1;
		idx[i * 6 + 2] = i4 + 2;
		idx[i * 6 + 3] = i4 + 3;
		idx[i * 6 + 4] = i4 + 2;
		idx[i * 6 + 5] = i4 + 1;
	}
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_freeIndices
  (JNIEnv *env, jobject self, jlong indices)
{
	free((unsigned short *) (intptr_t) indices);
}

JNIEXPORT jlong JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_genBuffers
  (JNIEnv *env, jobject self, jlong quads, jint totalParticles)
{
	return ++lastBufferName;
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_deleteBuffers
  (JNIEnv *env, jobject self, jlong quadsId)
{
	/* the buffer name holds no memory here */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_postStep
  (JNIEnv *env, jobject self, jlong quads, jlong quadsId, jint particleCount)
{
	/* the quads stay in memory; no buffer is uploaded */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_prepareDraw
  (JNIEnv *env, jobject self, jlong quads, jlong quadsId, jint texName)
{
	/* nothing is drawn */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_draw
  (JNIEnv *env, jobject self, jlong indices, jint particleIdx)
{
	/* nothing is drawn */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_setQuadColor
  (JNIEnv *env, jobject self, jlong quads, jint particIdx, jfloat red, jfloat green, jfloat blue, jfloat alpha)
{
	int i;
	for (i = 0; i < 4; i++) {
		ccV2F_C4F_T2F *c = &PQUADS(quads)[particIdx].v[i];
		c->r = red;
		c->g = green;
		c->b = blue;
		c->a = alpha;
	}
}

/* the same texture coordinates go to every one of the totalParticles quads */
JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_setQuadUV
  (JNIEnv *env, jobject self, jlong quads, jint totalParticles, jfloat x1, jfloat y1, jfloat x2, jfloat y2,
   jfloat x3, jfloat y3, jfloat x4, jfloat y4)
{
	int i;
	for (i = 0; i < totalParticles; i++) {
		ccV2F_C4F_T2F *v = PQUADS(quads)[i].v;
		v[0].u = x1; v[0].v = y1;
		v[1].u = x2; v[1].v = y2;
		v[2].u = x3; v[2].v = y3;
		v[3].u = x4; v[3].v = y4;
	}
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemQuad_setQuadVertices
  (JNIEnv *env, jobject self, jlong quads, jint particIdx, jfloat x1, jfloat y1, jfloat x2, jfloat y2,
   jfloat x3, jfloat y3, jfloat x4, jfloat y4)
{
	ccV2F_C4F_T2F *v = PQUADS(quads)[particIdx].v;
	v[0].x = x1; v[0].y = y1;
	v[1].x = x2; v[1].y = y2;
	v[2].x = x3; v[2].y = y3;
	v[3].x = x4; v[3].y = y4;
}

/*
 * CCParticleSystemPoint
 */

JNIEXPORT jlong JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_createVertices
  (JNIEnv *env, jobject self, jint numberOfParticles)
{
	return HANDLE(calloc(numberOfParticles, sizeof(ccPointSprite)));
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_deleteVertices
  (JNIEnv *env, jobject self, jlong vertices)
{
	free(POINTS(vertices));
}

JNIEXPORT jint JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_genBuffers
  (JNIEnv *env, jobject self, jlong vertices, jint numberOfParticles)
{
	return ++lastBufferName;
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_deleteBuffers
  (JNIEnv *env, jobject self, jint verticesId)
{
	/* the buffer name holds no memory here */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_nativePostStep
  (JNIEnv *env, jobject self, jlong vertices, jint verticesId, jint particleCount)
{
	/* the vertices stay in memory; no buffer is uploaded */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_prepareDraw
  (JNIEnv *env, jobject self, jlong nativeVbo, jint texName, jint verticesId)
{
	/* nothing is drawn */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_unbindBuffers
  (JNIEnv *env, jobject self)
{
	/* nothing is bound */
}

JNIEXPORT void JNICALL Java_com_hg_android_cocos2d_CCParticleSystemPoint_updateVertex
  (JNIEnv *env, jobject self, jlong vertices, jint index, jfloat pos_x, jfloat pos_y, jfloat size,
   jfloat color_r, jfloat color_g, jfloat color_b, jfloat color_a)
{
	ccPointSprite *p = &POINTS(vertices)[index];
	p->x = pos_x;
	p->y = pos_y;
	p->size = size;
	p->r = color_r;
	p->g = color_g;
	p->b = color_b;
	p->a = color_a;
}
