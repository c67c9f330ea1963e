/* P1: producer. Writes TOKENS_PER_FIRING integers on port 1 per firing, detaches after NB_FIRINGS firings. */
#include "dol.h"

#define PORT_OUT 1
#define TOKENS_PER_FIRING 3
#define NB_FIRINGS 2

typedef struct _local_states {
    int index;
    int firings;
} P1_State;

void p1_init(DOLProcess *p)
{
    p->local->index = 0;
    p->local->firings = 0;
}

int p1_fire(DOLProcess *p)
{
    int i;
    int v;

    if (p->local->firings < NB_FIRINGS) {
        for (i = 0; i < TOKENS_PER_FIRING; i++) {
            v = p->local->index * 10;
            DOL_write((void*)PORT_OUT, &v, sizeof(int), p);
            p->local->index++;
        }
        p->local->firings++;
    } else {
        DOL_detach(p);
    }
    return 0;
}
