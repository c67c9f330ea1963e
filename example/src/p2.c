/* P2: filter. Reads one integer on port 1, transforms it, writes the result on port 2; detaches after NB_TOKENS tokens. */
#include "dol.h"

#define PORT_IN 1
#define PORT_OUT 2
#define NB_TOKENS 6
#define LIMIT 1000

typedef struct _local_states {
    int count;
} P2_State;

/* no DOL call: kept as a C helper of the model */
static int scale(int x)
{
    int y;
    y = 2 * x + 1;
    if (y > LIMIT) {
        y = LIMIT;
    }
    return y;
}

/* contains a DOL call: inlined where it is called */
void emit(int value, DOLProcess *p)
{
    int out;
    out = value;
    DOL_write((void*)PORT_OUT, &out, sizeof(int), p);
}

void p2_init(DOLProcess *p)
{
    p->local->count = 0;
}

int p2_fire(DOLProcess *p)
{
    int v;
    int r;

    if (p->local->count < NB_TOKENS) {
        DOL_read((void*)PORT_IN, &v, sizeof(int), p);
        r = scale(v);
        emit(r, p);
        p->local->count++;
    } else {
        DOL_detach(p);
    }
    return 0;
}
