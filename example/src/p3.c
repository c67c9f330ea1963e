/* P3: consumer. Reads TOKENS_PER_FIRING integers on port 1 per firing and prints them; detaches after NB_TOKENS tokens. */
#include <stdio.h>
#include "dol.h"

#define PORT_IN 1
#define TOKENS_PER_FIRING 2
#define NB_TOKENS 6

typedef struct _local_states {
    int count;
    int sum;
} P3_State;

void p3_init(DOLProcess *p)
{
    p->local->count = 0;
    p->local->sum = 0;
}

int p3_fire(DOLProcess *p)
{
    int v;
    int k;

    if (p->local->count < NB_TOKENS) {
        k = 0;
        while (k < TOKENS_PER_FIRING) {
            DOL_read((void*)PORT_IN, &v, sizeof(int), p);
            printf("P3: token %d = %d\n", p->local->count + k, v);
            p->local->sum += v;
            k++;
        }
        p->local->count += k;
    } else {
        printf("P3: %d tokens, sum %d\n", p->local->count, p->local->sum);
        DOL_detach(p);
    }
    return 0;
}
